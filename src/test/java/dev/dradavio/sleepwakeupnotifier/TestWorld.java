/*
 * Builds a server with its overworld for in-process tests. player adds each new player to the
 * given level's own player list, and can put them in bed straight away, so code that reads
 * level.players() finds them.
 */
package dev.dradavio.sleepwakeupnotifier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;

/**
 * A stand-in world for the in-process rule tests, without the launcher (so without mixins).
 */
public final class TestWorld {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel overworld = server.getLevel(Level.OVERWORLD);

    public ServerPlayer player(ServerLevel level, String name, boolean sleeping) {
        ServerPlayer player = new ServerPlayer(name, level);
        // Gives each player a connection object, so anything sent to the player has a listener to
        // go through.
        player.connection = new ServerGamePacketListenerImpl(player, null);
        level.players().add(player);
        if (sleeping) {
            player.startSleepInBed(null);
        }
        return player;
    }
}
