/*
 * Client side of the notifier: it receives sleep-progress and bed-message payloads and shows them
 * on the action bar, using the effective config. On a remote server whose config has not arrived
 * yet, each payload is parked in a single slot per type. The end-of-tick handler replays it once
 * the config is available. Only the latest payload of each type survives, and disconnecting resets
 * all of this state.
 */
package dev.dradavio.sleepwakeupnotifier.client;

import dev.dradavio.minecraft.core.client.config.JsonConfigsClient;
import dev.dradavio.sleepwakeupnotifier.SleepWakeUpNotifierMod;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfig;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfigRoot;
import dev.dradavio.sleepwakeupnotifier.networking.SleepWakeUpNotifierNetworking;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierLogic;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierMessages;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public final class SleepWakeUpNotifierClient implements ClientModInitializer {
    /**
     * Records which payload type last wrote the action bar. An inactive or blank sleep-progress
     * update uses it to clear only text it put there, so it never wipes a bed message.
     */
    private static OverlaySource currentOverlaySource = OverlaySource.NONE;
    /**
     * Holds at most one payload, and a newer arrival overwrites it, so a replay shows only the
     * latest state.
     */
    private static SleepWakeUpNotifierNetworking.SleepProgressPayload pendingSleepProgressPayload;
    private static SleepWakeUpNotifierNetworking.BedMessagePayload pendingBedMessagePayload;

    @Override
    public void onInitializeClient() {
        JsonConfigsClient.initializeForMod(SleepWakeUpNotifierMod.MOD_ID);
        // Both receivers hand their work to the client thread with execute, because the handlers
        // touch the player, the level and these static fields.
        ClientPlayNetworking.registerGlobalReceiver(SleepWakeUpNotifierNetworking.SleepProgressPayload.TYPE, (payload, context) ->
                context.client().execute(() -> showSleepProgress(context.client(), payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(SleepWakeUpNotifierNetworking.BedMessagePayload.TYPE, (payload, context) ->
                context.client().execute(() -> showBedMessage(context.client(), payload))
        );
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            currentOverlaySource = OverlaySource.NONE;
            pendingSleepProgressPayload = null;
            pendingBedMessagePayload = null;
        });
        ClientTickEvents.END_CLIENT_TICK.register(SleepWakeUpNotifierClient::onEndClientTick);
    }

    private static void showSleepProgress(
            Minecraft client,
            SleepWakeUpNotifierNetworking.SleepProgressPayload payload
    ) {
        if (client.player == null || client.level == null) {
            return;
        }
        // An inactive payload also cancels any parked one. It blanks the overlay only when sleep
        // progress currently owns it.
        if (!payload.active()) {
            pendingSleepProgressPayload = null;
            if (currentOverlaySource == OverlaySource.SLEEP_PROGRESS) {
                client.player.sendOverlayMessage(Component.empty());
                currentOverlaySource = OverlaySource.NONE;
            }
            return;
        }
        // In other dimensions the payload is dropped without clearing anything already shown.
        if (!client.level.dimension().equals(Level.OVERWORLD)) {
            return;
        }
        // Parked here, then replayed by onEndClientTick once the remote config arrives.
        if (!client.hasSingleplayerServer() && SleepWakeUpNotifierConfig.CONFIG.awaitingRemoteServerConfig()) {
            pendingSleepProgressPayload = payload;
            return;
        }
        // True in singleplayer or once a remote server config has been received. It is passed on
        // to pick the effective config.
        boolean serverSettingsAvailable = client.hasSingleplayerServer()
                || SleepWakeUpNotifierConfig.CONFIG.hasRemoteServerConfig();
        SleepWakeUpNotifierConfigRoot config = SleepWakeUpNotifierConfig.CONFIG.currentEffectiveValueForClient(serverSettingsAvailable);
        SleepWakeUpNotifierLogic.ActionBarStatus status = new SleepWakeUpNotifierLogic.ActionBarStatus(
                payload.activePlayers(),
                payload.sleepingPlayers(),
                payload.sleepersNeeded(),
                payload.sleepingDuringDaytime(),
                payload.willAdvanceTime()
        );
        Component message = SleepWakeUpNotifierMessages.clientSleepProgress(config, status);
        // Text that renders blank means show nothing, so any sleep-progress text still on screen
        // is removed.
        if (message.getString().isBlank()) {
            if (currentOverlaySource == OverlaySource.SLEEP_PROGRESS) {
                client.player.sendOverlayMessage(Component.empty());
                currentOverlaySource = OverlaySource.NONE;
            }
            return;
        }
        client.player.sendOverlayMessage(message);
        currentOverlaySource = OverlaySource.SLEEP_PROGRESS;
    }

    /**
     * Unlike sleep progress, this has no dimension check. A blank message leaves the current
     * overlay untouched rather than clearing it.
     */
    private static void showBedMessage(
            Minecraft client,
            SleepWakeUpNotifierNetworking.BedMessagePayload payload
    ) {
        if (client.player == null) {
            return;
        }
        if (!client.hasSingleplayerServer() && SleepWakeUpNotifierConfig.CONFIG.awaitingRemoteServerConfig()) {
            pendingBedMessagePayload = payload;
            return;
        }
        Component message = SleepWakeUpNotifierMessages.clientBedMessage(
                SleepWakeUpNotifierConfig.CONFIG.currentEffectiveValueForClient(
                        client.hasSingleplayerServer() || SleepWakeUpNotifierConfig.CONFIG.hasRemoteServerConfig()
                ),
                payload.typeValue()
        );
        if (message.getString().isBlank()) {
            return;
        }
        client.player.sendOverlayMessage(message);
        currentOverlaySource = OverlaySource.BED_MESSAGE;
    }

    /**
     * Drops both queues when there is no player. While the remote config is still pending, nothing
     * is replayed. Each slot is emptied before its replay, so if the replay parks the payload
     * again, that payload is kept.
     */
    private static void onEndClientTick(Minecraft client) {
        if (client.player == null) {
            pendingSleepProgressPayload = null;
            pendingBedMessagePayload = null;
            return;
        }
        if (!client.hasSingleplayerServer() && SleepWakeUpNotifierConfig.CONFIG.awaitingRemoteServerConfig()) {
            return;
        }
        if (pendingSleepProgressPayload != null) {
            SleepWakeUpNotifierNetworking.SleepProgressPayload queued = pendingSleepProgressPayload;
            pendingSleepProgressPayload = null;
            showSleepProgress(client, queued);
        }
        if (pendingBedMessagePayload != null) {
            SleepWakeUpNotifierNetworking.BedMessagePayload queued = pendingBedMessagePayload;
            pendingBedMessagePayload = null;
            showBedMessage(client, queued);
        }
    }

    /**
     * Source of the text currently on the action bar, as far as this class knows.
     */
    private enum OverlaySource {
        NONE,
        SLEEP_PROGRESS,
        BED_MESSAGE
    }
}
