/*
 * Turns the overworld's player list and clock into sleep status records and day-start summaries,
 * gated by the server config. actionBarStatus builds one status per level that
 * shouldShowSleepProgressTo then filters per player. For a night skip, captureSleepSkipSnapshot
 * records the counts while players are still in bed, and completeSleepSkipSummary adds the day
 * number once the clock reports daytime. The sleeper threshold starts as the vanilla count for the
 * active players and is passed through ImprovedSleepCompat, whose returned status decides both
 * whether sleep is allowed and how many sleepers are needed. Text for these values is built by
 * SleepWakeUpNotifierMessages.
 */
package dev.dradavio.sleepwakeupnotifier.sleep;

import dev.dradavio.minecraft.core.vanilla.VanillaSleepMath;
import dev.dradavio.minecraft.core.vanilla.VanillaSleepRules;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfig;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfigRoot;
import dev.dradavio.sleepwakeupnotifier.integration.ImprovedSleepCompat;
import dev.dradavio.sleepwakeupnotifier.networking.SleepWakeUpNotifierNetworking;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class SleepWakeUpNotifierLogic {
    private SleepWakeUpNotifierLogic() {
    }

    /**
     * Returns null outside the overworld, when the server action bar setting is off, when nobody
     * sleeps, or when the compat status forbids sleep. Callers treat null as "show nothing".
     */
    public static ActionBarStatus actionBarStatus(ServerLevel level, List<ServerPlayer> players) {
        if (!level.dimension().equals(Level.OVERWORLD) || !serverSleepActionBarEnabled()) return null;

        int active = activePlayers(players);
        int sleeping = sleepingPlayers(players);
        if (sleeping <= 0) return null;

        ImprovedSleepCompat.SleepThresholdStatus thresholdStatus = sleepThresholdStatus(level, players);
        if (!thresholdStatus.sleepAllowed()) return null;

        int needed = thresholdStatus.sleepersNeeded();
        // Meeting the threshold is not enough to skip: with 2 needed and 2 sleeping, thresholdMet
        // is true, but readyToSkip stays false unless the vanilla rule also says time will
        // advance.
        boolean thresholdMet = sleeping >= needed;
        boolean willAdvanceTime = thresholdMet && sleepWillAdvanceTime(level);
        return new ActionBarStatus(active, sleeping, needed, isDaytime(level), willAdvanceTime);
    }

    /**
     * Inactive players, and players whose bed-interaction message has priority, see nothing.
     * Everyone else sees the ready-to-skip message, but progress counts are shown only to players
     * who are sleeping.
     */
    public static boolean shouldShowSleepProgressTo(ServerPlayer player, ActionBarStatus status) {
        if (status == null) {
            return false;
        }
        if (!VanillaSleepRules.isActivePlayer(player)) {
            return false;
        }
        if (SleepWakeUpNotifierNetworking.hasBedInteractionActionBarPriority(player)) {
            return false;
        }
        return status.readyToSkip() || VanillaSleepRules.isSleepingPlayer(player);
    }

    public static boolean serverSleepActionBarEnabled() {
        SleepWakeUpNotifierConfigRoot.Server server = SleepWakeUpNotifierConfig.server();
        return server.enabled() && server.actionBar().sleepStatusEnabled();
    }

    public static boolean serverBedMessagesEnabled() {
        SleepWakeUpNotifierConfigRoot.Server server = SleepWakeUpNotifierConfig.server();
        return server.enabled() && server.bedMessages().enabled();
    }

    /**
     * Must be taken before the skip changes the clock, so that the counts and
     * sleepingDuringDaytime reflect the moment of sleeping. It returns null unless there is at
     * least one sleeper, vanilla will advance time, and day-start messages are enabled, so
     * willAdvanceTime is stored as true.
     */
    public static PendingSleepSkipSummary captureSleepSkipSnapshot(ServerLevel level, List<ServerPlayer> players) {
        if (!level.dimension().equals(Level.OVERWORLD)) return null;

        int sleeping = sleepingPlayers(players);
        if (sleeping <= 0 || !sleepWillAdvanceTime(level)) return null;
        if (!SleepWakeUpNotifierConfig.server().enabled() || !SleepWakeUpNotifierConfig.server().dayStartMessages().enabled()) {
            return null;
        }

        // sleepersNeeded recomputes the threshold through the compat path from the same player
        // list.
        return new PendingSleepSkipSummary(activePlayers(players), sleeping, sleepersNeeded(level, players), isDaytime(level), true);
    }

    /**
     * Yields nothing until the caller reports daytime, so a pending snapshot can be held across
     * ticks until morning arrives. currentDay comes from the caller, not the snapshot.
     */
    public static SleepSkipSummary completeSleepSkipSummary(PendingSleepSkipSummary pendingSummary, long currentDay, boolean currentIsDaytime) {
        if (pendingSummary == null || !currentIsDaytime) return null;
        return new SleepSkipSummary(
                pendingSummary.activePlayers(),
                pendingSummary.sleepingPlayers(),
                pendingSummary.sleepersNeeded(),
                currentDay,
                pendingSummary.sleepingDuringDaytime(),
                pendingSummary.willAdvanceTime()
        );
    }

    public static Component sleepSummaryMessage(SleepSkipSummary summary) {
        if (summary == null) return Component.empty();
        return SleepWakeUpNotifierMessages.sleepSummary(SleepWakeUpNotifierConfig.root(), summary);
    }

    public static Component naturalDayStartSummaryMessage(long currentDay, int sleepingPlayers, int sleepersNeeded) {
        return SleepWakeUpNotifierMessages.naturalDayStartSummary(SleepWakeUpNotifierConfig.root(), currentDay, sleepingPlayers, sleepersNeeded);
    }

    public static int activePlayers(List<ServerPlayer> players) {
        return VanillaSleepRules.activePlayers(players);
    }

    public static int sleepingPlayers(List<ServerPlayer> players) {
        return VanillaSleepRules.sleepingPlayers(players);
    }

    public static int sleepersNeeded(ServerLevel level, List<ServerPlayer> players) {
        return sleepThresholdStatus(level, players).sleepersNeeded();
    }

    /**
     * Fires once per day. For example, with the last broadcast on day 4, the current day 5 and
     * daytime, it returns true; after the caller stores 5, it stays false until day 6.
     */
    public static boolean shouldBroadcastNaturalDayStart(boolean currentIsDaytime, long currentDay, long lastBroadcastDay) {
        return currentIsDaytime && currentDay != lastBroadcastDay;
    }

    /**
     * Strictly greater prevents republishing the same day or an earlier one. A blank message,
     * which the builders return when messages are disabled, is never published.
     */
    public static boolean shouldPublishDayStartSummary(long candidateDay, long lastPublishedDay, Component message) {
        return candidateDay > lastPublishedDay && !message.getString().isBlank();
    }

    private static boolean sleepWillAdvanceTime(ServerLevel level) {
        return VanillaSleepRules.willAdvanceTime(level);
    }

    private static int vanillaSleepersNeeded(ServerLevel level, int activePlayers) {
        return VanillaSleepRules.sleepersNeeded(level, activePlayers);
    }

    private static boolean isDaytime(ServerLevel level) {
        return VanillaSleepMath.isDaytime(level.getOverworldClockTime());
    }

    /**
     * Vanilla's count for the current active players is the baseline handed to the compat layer,
     * which returns the effective threshold and the allow flag.
     */
    private static ImprovedSleepCompat.SleepThresholdStatus sleepThresholdStatus(
            ServerLevel level,
            List<ServerPlayer> players
    ) {
        int vanillaSleepersNeeded = vanillaSleepersNeeded(level, activePlayers(players));
        return ImprovedSleepCompat.sleepThresholdStatus(level, players, vanillaSleepersNeeded);
    }

    public record ActionBarStatus(int activePlayers, int sleepingPlayers, int sleepersNeeded,
                                  boolean sleepingDuringDaytime, boolean willAdvanceTime) {
        /**
         * An alias of willAdvanceTime, which is already true only when both the threshold and the
         * vanilla rule agree.
         */
        public boolean readyToSkip() {
            return willAdvanceTime;
        }
    }

    public record PendingSleepSkipSummary(int activePlayers, int sleepingPlayers, int sleepersNeeded,
                                          boolean sleepingDuringDaytime, boolean willAdvanceTime) {
    }

    public record SleepSkipSummary(int activePlayers, int sleepingPlayers, int sleepersNeeded, long dayNumber,
                                   boolean sleepingDuringDaytime, boolean willAdvanceTime) {
    }
}
