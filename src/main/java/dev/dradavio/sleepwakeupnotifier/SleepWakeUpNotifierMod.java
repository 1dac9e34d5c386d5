/*
 * Server-side entry point that sets up the config document and networking, logs startup, and then
 * wires Fabric player and lifecycle events to the networking helper. Those events reset per-player
 * and per-server sleep state on join, level change, disconnect and server stop.
 */
package dev.dradavio.sleepwakeupnotifier;

import dev.dradavio.minecraft.core.VersionInfo;
import dev.dradavio.minecraft.core.brand.DradavioStartupLog;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfig;
import dev.dradavio.sleepwakeupnotifier.networking.SleepWakeUpNotifierNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SleepWakeUpNotifierMod implements ModInitializer {
    public static final String MOD_ID = "sleep_wake_up_notifier";
    public static final String MOD_NAME = "Sleep Wake-Up Notifier";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Config and networking are set up before any event handler is registered, so no handler
        // can run before that setup is done.
        SleepWakeUpNotifierConfig.initialize();
        SleepWakeUpNotifierNetworking.initialize();
        DradavioStartupLog.log(LOGGER, MOD_ID, MOD_NAME, VersionInfo.version(MOD_ID));

        // A joining player's state, keyed by UUID, is cleared first and the current sleep progress
        // is sent after it. This way a rejoining player never sees leftovers from an earlier
        // session.
        ServerPlayerEvents.JOIN.register(player -> {
            SleepWakeUpNotifierNetworking.clearPlayerState(player.getUUID());
            SleepWakeUpNotifierNetworking.sendSleepProgress(player);
        });
        // A level change clears only the player's sleep-progress display and keeps the rest of the
        // player state.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) ->
                SleepWakeUpNotifierNetworking.clearSleepProgress(player)
        );
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SleepWakeUpNotifierNetworking.clearPlayerState(handler.player.getUUID())
        );
        // Stopping the server wipes all server-wide state, so a later server in the same process
        // starts empty.
        ServerLifecycleEvents.SERVER_STOPPED.register(server ->
                SleepWakeUpNotifierNetworking.clearServerState()
        );
    }
}
