package net.minecraft.server.network;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the server's end of a player's connection. The other end is this machine's game
 * (with the mod) or a plain client without it, whose screen the console prints.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
    }

    /**
     * This machine's game at the other end, or null for a plain client.
     */
    public ClientPacketListener client() {
        return client;
    }

    public void display(Component message, boolean overlay) {
        Gui.show(player.getScoreboardName(), message, overlay);
    }

    public void respawn(ResourceKey<Level> dimension) {
        if (client != null) {
            client.handleRespawn(dimension);
        }
    }
}
