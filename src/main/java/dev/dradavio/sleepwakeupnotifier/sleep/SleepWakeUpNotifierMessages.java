/*
 * Builds the chat and action-bar Components for sleep progress, ready-to-skip notices, day-start
 * summaries and failed bed interactions from the mod config. Client variants check the client
 * section first, then the server section, then fall back to vanilla-style text. The server
 * fallback path produces skip text only from literal English strings or vanilla keys, never from
 * the mod's own translation keys. An empty Component means "show nothing", which callers detect
 * with isBlank. Counts and day numbers are rendered in yellow through highlightedNumber.
 */
package dev.dradavio.sleepwakeupnotifier.sleep;

import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfigRoot;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class SleepWakeUpNotifierMessages {
    /**
     * Mod translation keys. The day key is also used by vanillaReadyToSkip, so even the "vanilla"
     * day-skip path depends on this key.
     */
    private static final String KEY_ACTION_BAR_ON_SLEEP_READY_DAY =
            "sleep_wake_up_notifier.message.action_bar_on_sleep_ready_day";
    private static final String KEY_ACTION_BAR_ON_SLEEP_READY_NIGHT =
            "sleep_wake_up_notifier.message.action_bar_on_sleep_ready_night";

    /**
     * Literal fragments joined by the day-start helpers. For example, "Day " + "12" + " started" +
     * " after " + "3" + "/" + "2" + " players slept" + "." gives "Day 12 started after 3/2 players
     * slept."
     */
    private static final String SERVER_ACTION_BAR_SKIP_DAY = "Skipping the day...";
    private static final String SERVER_ACTION_BAR_SKIP_NIGHT = "Skipping night...";
    private static final String SERVER_DAY_START_PREFIX_MORNING = "Morning started";
    private static final String SERVER_DAY_START_PREFIX_DAY = "Day ";
    private static final String SERVER_DAY_START_PREFIX_STARTED = " started";
    private static final String SERVER_DAY_START_AFTER = " after ";
    private static final String SERVER_DAY_START_COMPLETE = ".";
    private static final String SERVER_DAY_START_NOBODY_SLEPT = ". Nobody slept.";
    private static final String SERVER_PLAYERS_SLEPT_SEPARATOR = "/";
    private static final String SERVER_PLAYERS_SLEPT_ONE = " player slept";
    private static final String SERVER_PLAYERS_SLEPT_MANY = " players slept";

    private SleepWakeUpNotifierMessages() {
    }

    /**
     * Uses the vanilla key with two arguments, sleeping players then the number needed, both
     * highlighted.
     */
    public static Component sleepProgress(SleepWakeUpNotifierLogic.ActionBarStatus status) {
        return Component.translatable(
                "sleep.players_sleeping",
                highlightedNumber(status.sleepingPlayers()),
                highlightedNumber(status.sleepersNeeded())
        );
    }

    /**
     * Checks the client settings first. When they are enabled, the server's onSleepReady and
     * duringSleepProgress toggles are ignored, and the mod's ready keys or the progress counts are
     * always shown.
     */
    public static Component clientSleepProgress(
            SleepWakeUpNotifierConfigRoot config,
            SleepWakeUpNotifierLogic.ActionBarStatus status
    ) {
        if (config.client().enabled() && config.client().actionBar().sleepStatusEnabled()) {
            return status.readyToSkip() ? readyToSkipMessage(status.sleepingDuringDaytime()) : sleepProgress(status);
        }

        if (config.server().enabled() && config.server().actionBar().sleepStatusEnabled()) {
            return resolvedServerSleepProgress(config, status);
        }

        return vanillaSleepProgress(status);
    }

    private static Component resolvedServerSleepProgress(
            SleepWakeUpNotifierConfigRoot config,
            SleepWakeUpNotifierLogic.ActionBarStatus status
    ) {
        // Repeats the guard so the method stands on its own. The guard always passes when called
        // from clientSleepProgress.
        if (!config.server().enabled() || !config.server().actionBar().sleepStatusEnabled()) {
            return vanillaSleepProgress(status);
        }

        if (status.readyToSkip()) {
            // Returning an empty Component suppresses the ready notice entirely, rather than
            // falling back to another message.
            if (!config.server().actionBar().onSleepReadyEnabled()) {
                return Component.empty();
            }

            if (config.server().actionBar().onSleepReadyUseVanillaMessage()) {
                return vanillaReadyToSkip(status.sleepingDuringDaytime());
            }

            return readyToSkipMessage(status.sleepingDuringDaytime());
        }

        if (!config.server().actionBar().duringSleepProgressEnabled()) {
            return Component.empty();
        }

        return sleepProgress(status);
    }

    /**
     * Follows the same decision tree as resolvedServerSleepProgress, but ready text comes from
     * literal strings or vanilla keys. When the feature is off, the result is still vanilla-style
     * progress rather than empty.
     */
    public static Component serverSleepProgressFallback(
            SleepWakeUpNotifierConfigRoot config,
            SleepWakeUpNotifierLogic.ActionBarStatus status
    ) {
        if (!config.server().enabled() || !config.server().actionBar().sleepStatusEnabled()) {
            return serverSafeVanillaSleepProgress(status);
        }

        if (status.readyToSkip()) {
            if (!config.server().actionBar().onSleepReadyEnabled()) {
                return Component.empty();
            }

            return serverReadyToSkipFallback(status.sleepingDuringDaytime(), config.server().actionBar().onSleepReadyUseVanillaMessage());
        }

        if (!config.server().actionBar().duringSleepProgressEnabled()) {
            return Component.empty();
        }

        return sleepProgress(status);
    }

    public static Component sleepSummary(
            SleepWakeUpNotifierConfigRoot config,
            SleepWakeUpNotifierLogic.SleepSkipSummary summary
    ) {
        // Summaries for skips that did not advance time are blank, so shouldPublishDayStartSummary
        // drops them.
        if (!config.server().enabled() || !summary.willAdvanceTime() || !config.server().dayStartMessages().enabled()) {
            return Component.empty();
        }

        MutableComponent message = dayStartMessagePrefix(
                config.server().dayStartMessages().includeDayNumber(),
                summary.dayNumber()
        );
        // Without the count, the result is just the prefix plus a period, such as "Morning
        // started." or "Day 12 started."
        if (!config.server().dayStartMessages().includePlayersSleptCount()) {
            return dayStartComplete(message);
        }

        return dayStartAfterPlayersSlept(
                message,
                sleepersSlept(summary.sleepingPlayers(), summary.sleepersNeeded()));
    }

    /**
     * Unlike sleepSummary, this does not require willAdvanceTime. For example, with the day number
     * off, 0 sleepers and the alert on, the result is "Morning started. Nobody slept."
     */
    public static Component naturalDayStartSummary(
            SleepWakeUpNotifierConfigRoot config,
            long dayNumber,
            int sleepingPlayers,
            int sleepersNeeded
    ) {
        if (!config.server().enabled() || !config.server().dayStartMessages().enabled()) {
            return Component.empty();
        }

        MutableComponent message = dayStartMessagePrefix(
                config.server().dayStartMessages().includeDayNumber(),
                dayNumber
        );
        // Zero or fewer sleepers never shows a count, even when the count setting is on.
        if (sleepingPlayers <= 0) {
            if (config.server().dayStartMessages().includeNobodySleptAlert()) {
                return dayStartNobodySlept(message);
            }

            return dayStartComplete(message);
        }

        if (!config.server().dayStartMessages().includePlayersSleptCount()) {
            return dayStartComplete(message);
        }

        return dayStartAfterPlayersSlept(message, sleepersSlept(sleepingPlayers, sleepersNeeded));
    }

    /**
     * Returns the vanilla message when bed messages are off or the template is blank. Otherwise
     * the template is shown as literal text, not as a translation key.
     */
    public static Component serverBedMessage(
            SleepWakeUpNotifierConfigRoot config,
            BedMessageType type
    ) {
        if (!config.server().enabled() || !config.server().bedMessages().enabled()) {
            return type.defaultMessage();
        }

        String template = type.serverTemplate(config);
        return template.isBlank() ? type.defaultMessage() : Component.literal(template);
    }

    /**
     * A blank client template falls straight to the default message; it does not fall back to the
     * server template.
     */
    public static Component clientBedMessage(
            SleepWakeUpNotifierConfigRoot config,
            BedMessageType type
    ) {
        if (config.client().enabled() && config.client().bedMessages().enabled()) {
            String clientTemplate = type.clientTemplate(config);
            return clientTemplate.isBlank() ? type.defaultMessage() : Component.literal(clientTemplate);
        }

        if (config.server().enabled() && config.server().bedMessages().enabled()) {
            String serverTemplate = type.serverTemplate(config);
            return serverTemplate.isBlank() ? type.defaultMessage() : Component.literal(serverTemplate);
        }

        return type.defaultMessage();
    }

    /**
     * Used when neither the client nor the server section enables the action bar. For daytime
     * skips it still uses the mod's day key.
     */
    public static Component vanillaSleepProgress(SleepWakeUpNotifierLogic.ActionBarStatus status) {
        return status.readyToSkip() ? vanillaReadyToSkip(status.sleepingDuringDaytime()) : sleepProgress(status);
    }

    private static Component vanillaReadyToSkip(boolean sleepingDuringDaytime) {
        return sleepingDuringDaytime
                ? Component.translatable(KEY_ACTION_BAR_ON_SLEEP_READY_DAY)
                : Component.translatable("sleep.skipping_night");
    }

    private static Component readyToSkipMessage(boolean sleepingDuringDaytime) {
        return Component.translatable(
                sleepingDuringDaytime
                        ? KEY_ACTION_BAR_ON_SLEEP_READY_DAY
                        : KEY_ACTION_BAR_ON_SLEEP_READY_NIGHT
        );
    }

    private static Component serverSafeVanillaSleepProgress(SleepWakeUpNotifierLogic.ActionBarStatus status) {
        return status.readyToSkip()
                ? serverSafeVanillaReadyToSkip(status.sleepingDuringDaytime())
                : sleepProgress(status);
    }

    /**
     * Daytime skips use the literal English text, while nights use vanilla's skipping-night key.
     */
    private static Component serverSafeVanillaReadyToSkip(boolean sleepingDuringDaytime) {
        return sleepingDuringDaytime
                ? Component.literal(SERVER_ACTION_BAR_SKIP_DAY)
                : Component.translatable("sleep.skipping_night");
    }

    /**
     * Both branches use either literal strings or the vanilla night key.
     */
    private static Component serverReadyToSkipFallback(boolean sleepingDuringDaytime, boolean useVanillaMessage) {
        if (useVanillaMessage) {
            return serverSafeVanillaReadyToSkip(sleepingDuringDaytime);
        }

        return Component.literal(sleepingDuringDaytime
                ? SERVER_ACTION_BAR_SKIP_DAY
                : SERVER_ACTION_BAR_SKIP_NIGHT);
    }

    /**
     * Without a day number, the fixed "Morning started" replaces the whole "Day N started" phrase.
     * Callers copy the result before appending, so the returned prefix itself is not extended by
     * the finish helpers.
     */
    private static MutableComponent dayStartMessagePrefix(boolean includeDayNumber, long dayNumber) {
        if (!includeDayNumber) {
            return Component.literal(SERVER_DAY_START_PREFIX_MORNING);
        }

        MutableComponent message = Component.empty();
        message.append(Component.literal(SERVER_DAY_START_PREFIX_DAY));
        message.append(highlightedNumber(dayNumber));
        message.append(Component.literal(SERVER_DAY_START_PREFIX_STARTED));
        return message;
    }

    private static MutableComponent highlightedNumber(int value) {
        return Component.literal(Integer.toString(value)).withStyle(ChatFormatting.YELLOW);
    }

    private static MutableComponent highlightedNumber(long value) {
        return Component.literal(Long.toString(value)).withStyle(ChatFormatting.YELLOW);
    }

    /**
     * The singular form is used only for exactly one sleeper, so 0 reads "0/2 players slept" and 1
     * reads "1/2 player slept". The needed count does not affect the wording.
     */
    private static MutableComponent sleepersSlept(int sleepingPlayers, int sleepersNeeded) {
        MutableComponent message = Component.empty();
        message.append(highlightedNumber(sleepingPlayers));
        message.append(Component.literal(SERVER_PLAYERS_SLEPT_SEPARATOR));
        message.append(highlightedNumber(sleepersNeeded));
        message.append(Component.literal(sleepingPlayers == 1
                ? SERVER_PLAYERS_SLEPT_ONE
                : SERVER_PLAYERS_SLEPT_MANY));
        return message;
    }

    /**
     * copy() returns a new mutable component, so the prefix passed in is left unchanged.
     */
    private static Component dayStartComplete(Component prefix) {
        return prefix.copy().append(Component.literal(SERVER_DAY_START_COMPLETE));
    }

    private static Component dayStartAfterPlayersSlept(Component prefix, Component playersSlept) {
        return prefix.copy()
                .append(Component.literal(SERVER_DAY_START_AFTER))
                .append(playersSlept.copy())
                .append(Component.literal(SERVER_DAY_START_COMPLETE));
    }

    private static Component dayStartNobodySlept(Component prefix) {
        return prefix.copy().append(Component.literal(SERVER_DAY_START_NOBODY_SLEPT));
    }

    /**
     * Each constant maps to its own string in both the server and client bed-message config
     * sections, and to a vanilla key through defaultMessage.
     */
    public enum BedMessageType {
        TOO_FAR_AWAY {
            @Override
            String serverTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.server().bedMessages().messages().tooFarAway();
            }

            @Override
            String clientTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.client().bedMessages().messages().tooFarAway();
            }
        },
        OBSTRUCTED {
            @Override
            String serverTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.server().bedMessages().messages().obstructed();
            }

            @Override
            String clientTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.client().bedMessages().messages().obstructed();
            }
        },
        OCCUPIED {
            @Override
            String serverTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.server().bedMessages().messages().occupied();
            }

            @Override
            String clientTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.client().bedMessages().messages().occupied();
            }
        },
        NOT_SAFE {
            @Override
            String serverTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.server().bedMessages().messages().notSafe();
            }

            @Override
            String clientTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.client().bedMessages().messages().notSafe();
            }
        },
        NOT_POSSIBLE {
            @Override
            String serverTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.server().bedMessages().messages().sleepNotPossible();
            }

            @Override
            String clientTemplate(SleepWakeUpNotifierConfigRoot config) {
                return config.client().bedMessages().messages().sleepNotPossible();
            }
        };

        abstract String serverTemplate(SleepWakeUpNotifierConfigRoot config);

        abstract String clientTemplate(SleepWakeUpNotifierConfigRoot config);

        /**
         * The switch covers every constant and has no default branch, so adding a constant needs a
         * case here plus both template overrides.
         */
        public Component defaultMessage() {
            return switch (this) {
                case TOO_FAR_AWAY -> Component.translatable("block.minecraft.bed.too_far_away");
                case OBSTRUCTED -> Component.translatable("block.minecraft.bed.obstructed");
                case OCCUPIED -> Component.translatable("block.minecraft.bed.occupied");
                case NOT_SAFE -> Component.translatable("block.minecraft.bed.not_safe");
                case NOT_POSSIBLE -> Component.translatable("sleep.not_possible");
            };
        }
    }
}
