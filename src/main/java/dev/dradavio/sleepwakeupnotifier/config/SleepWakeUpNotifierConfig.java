/*
 * Owns the mod's single JSON config document and gives shortcuts to its local server and client
 * sections. After a save that changes server-scoped values while a server is running, sleep
 * progress is re-broadcast for every level. Players then immediately see text built from the new
 * settings.
 */
package dev.dradavio.sleepwakeupnotifier.config;

import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.JsonConfigSaveContext;
import dev.dradavio.sleepwakeupnotifier.SleepWakeUpNotifierMod;
import dev.dradavio.sleepwakeupnotifier.networking.SleepWakeUpNotifierNetworking;

import net.minecraft.server.level.ServerLevel;

public final class SleepWakeUpNotifierConfig {
    public static final int MAX_MESSAGE_LENGTH = 160;

    public static final JsonConfigDocument<SleepWakeUpNotifierConfigRoot> CONFIG =
            new JsonConfigDocument<>(
                    SleepWakeUpNotifierMod.MOD_ID,
                    SleepWakeUpNotifierMod.MOD_NAME,
                    new SleepWakeUpNotifierConfigAdapter(),
                    SleepWakeUpNotifierConfig::handleSaved
            );

    private SleepWakeUpNotifierConfig() {
    }

    public static void initialize() {
        CONFIG.initialize(SleepWakeUpNotifierMod.LOGGER);
    }

    /**
     * Returns the locally stored value, not the client's effective value built in
     * SleepWakeUpNotifierClient. Both server() and client() read through this method.
     */
    public static SleepWakeUpNotifierConfigRoot root() {
        return CONFIG.currentLocalValue();
    }

    public static SleepWakeUpNotifierConfigRoot.Server server() {
        return root().server();
    }

    public static SleepWakeUpNotifierConfigRoot.Client client() {
        return root().client();
    }

    /**
     * Save callback given to the document. It skips saves that only touch client settings and
     * saves made while no server is running.
     */
    private static void handleSaved(JsonConfigSaveContext<SleepWakeUpNotifierConfigRoot> context) {
        if (!context.serverScopeChanged() || !context.hasLiveServer()) {
            return;
        }
        for (ServerLevel level : context.server().getAllLevels()) {
            SleepWakeUpNotifierNetworking.broadcastSleepProgress(level);
        }
    }
}
