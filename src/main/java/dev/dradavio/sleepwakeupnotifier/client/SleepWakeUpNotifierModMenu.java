/*
 * Registers with Mod Menu so its config button opens SleepWakeUpNotifierConfigScreen, constructed
 * with the parent screen.
 */
package dev.dradavio.sleepwakeupnotifier.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class SleepWakeUpNotifierModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return SleepWakeUpNotifierConfigScreen::new;
    }
}
