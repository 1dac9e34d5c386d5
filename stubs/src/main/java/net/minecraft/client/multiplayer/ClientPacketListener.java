package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Stand-in for this machine's game's end of a play connection: joining a world, changing level
 * and leaving, with the Fabric API events the real API fires there.
 */
public class ClientPacketListener {
    /**
     * singleplayerServer is the server this game hosts, null when it joins one it does not host.
     */
    public void handleLogin(String playerName, ResourceKey<Level> dimension, MinecraftServer singleplayerServer) {
        Minecraft client = Minecraft.getInstance();
        client.singleplayerServer = singleplayerServer;
        client.player = new LocalPlayer(playerName);
        client.level = new Level(dimension);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(this, client);
    }

    public void handleRespawn(ResourceKey<Level> dimension) {
        Minecraft.getInstance().level = new Level(dimension);
    }

    public void onDisconnect() {
        Minecraft client = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, client);
        client.player = null;
        client.level = null;
        client.singleplayerServer = null;
    }
}
