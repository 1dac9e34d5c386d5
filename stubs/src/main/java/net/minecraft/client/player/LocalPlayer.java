package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the player of this machine's game; its action bar is printed by the console.
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public LocalPlayer(String name) {
        super(name);
    }

    @Override
    public Level level() {
        return Minecraft.getInstance().level;
    }

    @Override
    public void sendOverlayMessage(Component message) {
        Gui.show(getScoreboardName(), message, true);
    }
}
