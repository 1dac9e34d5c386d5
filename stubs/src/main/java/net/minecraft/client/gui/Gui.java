package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the in-game display: the console prints what a player's screen shows, one line each.
 */
public final class Gui {
    private Gui() {
    }

    public static void show(String playerName, Component message, boolean overlay) {
        String text = message.getString();
        String shown = !overlay ? "chat: " + text : text.isEmpty() ? "action bar cleared" : "action bar: " + text;
        System.out.println("[" + playerName + "] " + shown);
    }
}
