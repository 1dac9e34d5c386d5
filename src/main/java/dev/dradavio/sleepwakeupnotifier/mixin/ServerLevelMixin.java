/*
 * Adds per-level state to ServerLevel that drives a sleep-progress action bar and a day-start
 * summary published once per day. After each updateSleepingPlayerList and at the end of each tick,
 * refreshSleepStatus computes a status, clears the display for players who drop out and decides
 * whether to broadcast, keeping the set of players who currently see it. While the action bar is
 * enabled, vanilla's announceSleepStatus is cancelled. A snapshot taken around the clock move to
 * the wake marker becomes a sleep-skip summary when wakeUpAllPlayers finishes. Separately,
 * overworld ticks record night sleep counts and publish a natural day-start summary. Both
 * summaries go through publishDayStartSummary and share its last-published-day field.
 */
package dev.dradavio.sleepwakeupnotifier.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dradavio.minecraft.core.vanilla.VanillaSleepMath;
import dev.dradavio.sleepwakeupnotifier.networking.SleepWakeUpNotifierNetworking;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierLogic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.ClockTimeMarker;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {
    @Shadow
    @Final
    private List<ServerPlayer> players;

    /**
     * Set only by the clock-move wrapper when the move succeeds, then used and cleared at the end
     * of wakeUpAllPlayers.
     */
    @Unique
    private SleepWakeUpNotifierLogic.PendingSleepSkipSummary dradavioSleepWakeUpNotifier$pendingSleepSkipSummary;
    /**
     * UUIDs of the players who last received the progress display; used to clear it for players
     * who leave the recipient set.
     */
    @Unique
    private final Set<UUID> dradavioSleepWakeUpNotifier$playersWithSleepProgress = new HashSet<>();
    /**
     * Together with the tick below, the previous broadcast is passed to
     * shouldBroadcastSleepProgress to decide on a resend; both are reset whenever tracked progress
     * is cleared.
     */
    @Unique
    private SleepWakeUpNotifierLogic.ActionBarStatus dradavioSleepWakeUpNotifier$lastBroadcastSleepProgress;
    @Unique
    private long dradavioSleepWakeUpNotifier$lastSleepProgressBroadcastTick = Long.MIN_VALUE;
    /**
     * False until the first overworld tick records a day number, so that first tick is never
     * treated as a day change.
     */
    @Unique
    private boolean dradavioSleepWakeUpNotifier$dayStateInitialized;
    @Unique
    private long dradavioSleepWakeUpNotifier$lastDayNumber;
    /**
     * Rewritten on every night tick; reported in the natural day-start summary.
     */
    @Unique
    private int dradavioSleepWakeUpNotifier$nightSnapshotSleepingPlayers;
    /**
     * Updated only on night ticks with at least one sleeper, so it keeps the last such value, or 1
     * if there was none.
     */
    @Unique
    private int dradavioSleepWakeUpNotifier$nightSnapshotSleepersNeeded = 1;
    /**
     * Holds -1 until the first day-start summary is published, and again after the clock is set
     * back.
     */
    @Unique
    private long dradavioSleepWakeUpNotifier$lastDayStartSummaryBroadcastDay = -1L;

    /**
     * Runs after vanilla recomputes the sleeper list, so the action bar updates at once rather
     * than only at the end of the tick.
     */
    @Inject(method = "updateSleepingPlayerList", at = @At("TAIL"))
    private void dradavioSleepWakeUpNotifier$announceSleepStatus(CallbackInfo callback) {
        dradavioSleepWakeUpNotifier$refreshSleepStatus();
    }

    /**
     * Day tracking runs before the status refresh within the same tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void dradavioSleepWakeUpNotifier$refreshSleepingActionBar(BooleanSupplier shouldKeepTicking, CallbackInfo callback) {
        dradavioSleepWakeUpNotifier$updateDayStartTracking();
        dradavioSleepWakeUpNotifier$refreshSleepStatus();
    }

    /**
     * Cancels at HEAD only while the action bar is enabled; otherwise the vanilla announcement
     * runs.
     */
    @Inject(method = "announceSleepStatus", at = @At("HEAD"), cancellable = true)
    private void dradavioSleepWakeUpNotifier$cancelVanillaSleepStatus(CallbackInfo callback) {
        if (SleepWakeUpNotifierLogic.serverSleepActionBarEnabled()) {
            callback.cancel();
        }
    }

    /**
     * The snapshot must be taken before the original move, since afterwards the clock already sits
     * at the wake marker. If the move returns false, the pending summary becomes null, which also
     * drops any older snapshot.
     */
    @WrapOperation(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/clock/ServerClockManager;moveToTimeMarker(Lnet/minecraft/core/Holder;Lnet/minecraft/resources/ResourceKey;)Z"
            )
    )
    private boolean dradavioSleepWakeUpNotifier$captureSleepSkipBeforeClockMove(
            ServerClockManager clockManager,
            Holder<WorldClock> worldClock,
            ResourceKey<ClockTimeMarker> wakeMarker,
            Operation<Boolean> original,
            BooleanSupplier shouldKeepTicking
    ) {
        ServerLevel level = (ServerLevel) (Object) this;
        SleepWakeUpNotifierLogic.PendingSleepSkipSummary pending = SleepWakeUpNotifierLogic.captureSleepSkipSnapshot(level, players);
        boolean moved = original.call(clockManager, worldClock, wakeMarker);
        dradavioSleepWakeUpNotifier$pendingSleepSkipSummary = moved ? pending : null;
        return moved;
    }

    @Inject(method = "wakeUpAllPlayers", at = @At("TAIL"))
    private void dradavioSleepWakeUpNotifier$broadcastSleepSkipSummary(CallbackInfo callback) {
        ServerLevel level = (ServerLevel) (Object) this;
        if (dradavioSleepWakeUpNotifier$pendingSleepSkipSummary != null) {
            // Day number and daytime are read after the clock has moved, so the summary is keyed
            // to the new day.
            long overworldClockTime = level.getOverworldClockTime();
            SleepWakeUpNotifierLogic.SleepSkipSummary summary = SleepWakeUpNotifierLogic.completeSleepSkipSummary(
                    dradavioSleepWakeUpNotifier$pendingSleepSkipSummary,
                    VanillaSleepMath.dayNumber(overworldClockTime),
                    VanillaSleepMath.isDaytime(overworldClockTime)
            );
            if (summary != null) {
                dradavioSleepWakeUpNotifier$publishDayStartSummary(
                        level,
                        summary.dayNumber(),
                        SleepWakeUpNotifierLogic.sleepSummaryMessage(summary)
                );
            }
            // Cleared whether or not a summary was produced, so a snapshot is used at most once.
            dradavioSleepWakeUpNotifier$pendingSleepSkipSummary = null;
        }

        // Progress displays are cleared after every wake-up, even when no summary was pending.
        dradavioSleepWakeUpNotifier$clearTrackedSleepProgress();
    }

    @Unique
    private void dradavioSleepWakeUpNotifier$refreshSleepStatus() {
        ServerLevel level = (ServerLevel) (Object) this;
        SleepWakeUpNotifierNetworking.pruneExpiredBedInteractionActionBarPriority(level.getGameTime());

        SleepWakeUpNotifierLogic.ActionBarStatus status = SleepWakeUpNotifierLogic.actionBarStatus(level, players);
        // A null status means there is nothing to show, so every tracked player is cleared and the
        // throttling fields reset.
        if (status == null) {
            dradavioSleepWakeUpNotifier$clearTrackedSleepProgress();
            return;
        }

        Set<UUID> nextRecipients = new HashSet<>();
        for (ServerPlayer player : players) {
            if (SleepWakeUpNotifierLogic.shouldShowSleepProgressTo(player, status)) {
                nextRecipients.add(player.getUUID());
            }
        }

        // Only players still in this level's list get a clear; tracked UUIDs of departed players
        // are simply dropped when the set is replaced below.
        for (ServerPlayer player : players) {
            UUID playerId = player.getUUID();
            if (dradavioSleepWakeUpNotifier$playersWithSleepProgress.contains(playerId) && !nextRecipients.contains(playerId)) {
                SleepWakeUpNotifierNetworking.clearSleepProgress(player);
            }
        }

        // The decision compares the previous status, recipients and tick with the new ones; the
        // tracked set is replaced whether or not a broadcast happens.
        if (SleepWakeUpNotifierNetworking.shouldBroadcastSleepProgress(
                dradavioSleepWakeUpNotifier$lastBroadcastSleepProgress,
                dradavioSleepWakeUpNotifier$playersWithSleepProgress,
                status,
                nextRecipients,
                dradavioSleepWakeUpNotifier$lastSleepProgressBroadcastTick,
                level.getGameTime()
        )) {
            SleepWakeUpNotifierNetworking.broadcastSleepProgress(level, nextRecipients, status);
            dradavioSleepWakeUpNotifier$lastBroadcastSleepProgress = status;
            dradavioSleepWakeUpNotifier$lastSleepProgressBroadcastTick = level.getGameTime();
        }
        dradavioSleepWakeUpNotifier$playersWithSleepProgress.clear();
        dradavioSleepWakeUpNotifier$playersWithSleepProgress.addAll(nextRecipients);
    }

    @Unique
    private void dradavioSleepWakeUpNotifier$clearTrackedSleepProgress() {
        // With nobody tracked this returns early, leaving the last-broadcast fields untouched.
        if (dradavioSleepWakeUpNotifier$playersWithSleepProgress.isEmpty()) {
            return;
        }

        for (ServerPlayer player : players) {
            if (dradavioSleepWakeUpNotifier$playersWithSleepProgress.contains(player.getUUID())) {
                SleepWakeUpNotifierNetworking.clearSleepProgress(player);
            }
        }

        dradavioSleepWakeUpNotifier$lastBroadcastSleepProgress = null;
        dradavioSleepWakeUpNotifier$lastSleepProgressBroadcastTick = Long.MIN_VALUE;
        dradavioSleepWakeUpNotifier$playersWithSleepProgress.clear();
    }

    @Unique
    private void dradavioSleepWakeUpNotifier$updateDayStartTracking() {
        ServerLevel level = (ServerLevel) (Object) this;
        // Only the overworld tracks days; ticks in other dimensions change none of this state.
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        long overworldClockTime = level.getOverworldClockTime();
        boolean isDaytime = VanillaSleepMath.isDaytime(overworldClockTime);
        long dayNumber = VanillaSleepMath.dayNumber(overworldClockTime);

        if (!dradavioSleepWakeUpNotifier$dayStateInitialized) {
            dradavioSleepWakeUpNotifier$dayStateInitialized = true;
            dradavioSleepWakeUpNotifier$lastDayNumber = dayNumber;
            return;
        }
        // A clock set back to an earlier day, as /time set does, makes the days after it new
        // again, so the last published day is forgotten.
        if (dayNumber < dradavioSleepWakeUpNotifier$lastDayNumber) {
            dradavioSleepWakeUpNotifier$lastDayStartSummaryBroadcastDay = -1L;
        }

        // On night ticks the snapshot is refreshed; for example, if 2 players sleep with 3 needed
        // on the last night tick, dawn reports 2 of 3. If the count drops to 0, the needed value
        // stays as it was.
        if (!isDaytime) {
            int sleepingPlayers = SleepWakeUpNotifierLogic.sleepingPlayers(players);
            dradavioSleepWakeUpNotifier$nightSnapshotSleepingPlayers = sleepingPlayers;
            if (sleepingPlayers > 0) {
                dradavioSleepWakeUpNotifier$nightSnapshotSleepersNeeded = SleepWakeUpNotifierLogic.sleepersNeeded(level, players);
            }
        } else if (SleepWakeUpNotifierLogic.shouldBroadcastNaturalDayStart(
                isDaytime,
                dayNumber,
                dradavioSleepWakeUpNotifier$lastDayNumber
        )) {
            dradavioSleepWakeUpNotifier$broadcastNaturalDayStartSummary(level, dayNumber);
        }

        // Updated on every overworld tick after the checks, so the next tick compares against this
        // tick's day.
        dradavioSleepWakeUpNotifier$lastDayNumber = dayNumber;
    }

    @Unique
    private void dradavioSleepWakeUpNotifier$broadcastNaturalDayStartSummary(ServerLevel level, long dayNumber) {
        dradavioSleepWakeUpNotifier$publishDayStartSummary(
                level,
                dayNumber,
                SleepWakeUpNotifierLogic.naturalDayStartSummaryMessage(
                        dayNumber,
                        dradavioSleepWakeUpNotifier$nightSnapshotSleepingPlayers,
                        dradavioSleepWakeUpNotifier$nightSnapshotSleepersNeeded
                )
        );
    }

    @Unique
    private void dradavioSleepWakeUpNotifier$publishDayStartSummary(
            ServerLevel level,
            long dayNumber,
            Component message
    ) {
        // Sleep-skip and natural day-start summaries share this guard and its last-day field, so
        // each day number publishes at most once through here until the clock is set back.
        if (!SleepWakeUpNotifierLogic.shouldPublishDayStartSummary(
                dayNumber,
                dradavioSleepWakeUpNotifier$lastDayStartSummaryBroadcastDay,
                message
        )) {
            return;
        }

        // The message is recorded and broadcast before the day field is updated, and the field
        // changes only when the guard allowed publishing.
        SleepWakeUpNotifierNetworking.recordDayStartSummary(message);
        level.getServer().getPlayerList().broadcastSystemMessage(message, false);
        dradavioSleepWakeUpNotifier$lastDayStartSummaryBroadcastDay = dayNumber;
    }
}
