/*
 * Checks the sleep logic and the message selection against a TestWorld fixture and the adapter's
 * default config. The shared DEFAULTS and the two ActionBarStatus constants are only read. Each
 * world test builds its own TestWorld, so a game rule changed in one test does not reach the
 * others. Message tests use with(...) or record constructors to switch single config sections,
 * then compare the plain strings from getString().
 */
package dev.dradavio.sleepwakeupnotifier.sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradavio.sleepwakeupnotifier.TestWorld;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfigAdapter;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfigRoot;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class SleepRulesTest {
    private static final SleepWakeUpNotifierConfigRoot DEFAULTS = new SleepWakeUpNotifierConfigAdapter().defaults();
    /**
     * One sleeper out of two counted players, with both flags false.
     */
    private static final SleepWakeUpNotifierLogic.ActionBarStatus ONE_OF_TWO = new SleepWakeUpNotifierLogic.ActionBarStatus(2, 1, 2, false, false);
    /**
     * Both players asleep with both flags true. The fourth flag picks the day wording, as the
     * tests at 70 and 73 show.
     */
    private static final SleepWakeUpNotifierLogic.ActionBarStatus READY_BY_DAY = new SleepWakeUpNotifierLogic.ActionBarStatus(2, 2, 2, true, true);

    /**
     * Builds a config with the server section on and a server action bar of (serverActionBar,
     * duringProgress, true, false). clientActionBar switches the whole client section through
     * withEnabled. Day-start and bed messages stay at their defaults.
     */
    private static SleepWakeUpNotifierConfigRoot with(boolean clientActionBar, boolean serverActionBar, boolean duringProgress) {
        SleepWakeUpNotifierConfigRoot.Server server = DEFAULTS.server();
        return new SleepWakeUpNotifierConfigRoot(
                new SleepWakeUpNotifierConfigRoot.Server(true, server.dayStartMessages(),
                        new SleepWakeUpNotifierConfigRoot.ServerActionBar(serverActionBar, duringProgress, true, false), server.bedMessages()),
                DEFAULTS.client().withEnabled(clientActionBar));
    }

    @Test
    void actionBarStatusCountsActiveOverworldSleepersAndIsReadyOnlyWhenVanillaWillSkip() {
        TestWorld world = new TestWorld();
        assertNull(SleepWakeUpNotifierLogic.actionBarStatus(world.overworld, world.overworld.players()), "nobody sleeps");
        world.player(world.overworld, "alice", true);
        // Bob is a spectator, so the expected status at 41 counts two players, Alice and Carol.
        world.player(world.overworld, "bob", false).setSpectator(true);
        world.player(world.overworld, "carol", false);

        // Under the default sleeping percentage both of the two counted players are needed, so one
        // sleeper is not ready to skip.
        assertEquals(new SleepWakeUpNotifierLogic.ActionBarStatus(2, 1, 2, true, false),
                SleepWakeUpNotifierLogic.actionBarStatus(world.overworld, world.overworld.players()));
        // At 50 percent, one sleeper out of two is enough, so readyToSkip turns true.
        world.server.getGameRules().set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, 50);
        assertTrue(SleepWakeUpNotifierLogic.actionBarStatus(world.overworld, world.overworld.players()).readyToSkip());

        ServerLevel nether = world.server.getLevel(Level.NETHER);
        // The same players, with Alice still asleep, give null in the nether, because only
        // overworld sleep is reported.
        nether.players().addAll(world.overworld.players());
        assertNull(SleepWakeUpNotifierLogic.actionBarStatus(nether, nether.players()));
    }

    @Test
    void daySummariesArePublishedOnceForANewerDayAndOnlyAfterADaytimeSkip() {
        var pending = new SleepWakeUpNotifierLogic.PendingSleepSkipSummary(3, 2, 2, false, true);
        // Without the daytime skip the pending summary completes to null. With it, the summary
        // carries day 4, the number passed in.
        assertNull(SleepWakeUpNotifierLogic.completeSleepSkipSummary(pending, 4, false));
        assertEquals(4, SleepWakeUpNotifierLogic.completeSleepSkipSummary(pending, 4, true).dayNumber());

        Component message = Component.literal("Day 4 started.");
        // Publishing needs a strictly newer day (4 after 3) and a non-empty message. An equal or
        // older day, or Component.empty(), gives false.
        assertTrue(SleepWakeUpNotifierLogic.shouldPublishDayStartSummary(4, 3, message));
        assertFalse(SleepWakeUpNotifierLogic.shouldPublishDayStartSummary(4, 4, message));
        assertFalse(SleepWakeUpNotifierLogic.shouldPublishDayStartSummary(3, 4, message));
        assertFalse(SleepWakeUpNotifierLogic.shouldPublishDayStartSummary(5, 4, Component.empty()));
        // Here the newer day is the third argument: (3, 4) broadcasts and (4, 4) does not. With
        // the flag false, (5, 4) is refused as well.
        assertTrue(SleepWakeUpNotifierLogic.shouldBroadcastNaturalDayStart(true, 3, 4));
        assertFalse(SleepWakeUpNotifierLogic.shouldBroadcastNaturalDayStart(true, 4, 4));
        assertFalse(SleepWakeUpNotifierLogic.shouldBroadcastNaturalDayStart(false, 5, 4));
    }

    @Test
    void clientSleepProgressTakesClientThenServerThenVanillaText() {
        assertEquals("1/2 players sleeping", SleepWakeUpNotifierMessages.clientSleepProgress(with(true, false, false), ONE_OF_TWO).getString());
        assertEquals("Skipping the day...", SleepWakeUpNotifierMessages.clientSleepProgress(with(true, false, false), READY_BY_DAY).getString());
        // The client section is off, and the server action bar is on but not during progress, so
        // the result is empty rather than the vanilla text.
        assertEquals("", SleepWakeUpNotifierMessages.clientSleepProgress(with(false, true, false), ONE_OF_TWO).getString(), "a disabled server stage");
        assertEquals("1/2 players sleeping", SleepWakeUpNotifierMessages.clientSleepProgress(with(false, true, true), ONE_OF_TWO).getString());
        var readyAtNight = new SleepWakeUpNotifierLogic.ActionBarStatus(2, 2, 2, false, true);
        // With both sections off, a ready status at night falls through to the vanilla wording.
        assertEquals("Sleeping through this night", SleepWakeUpNotifierMessages.clientSleepProgress(with(false, false, false), readyAtNight).getString());
    }

    @Test
    void serverFallbackUsesNoModKeys() {
        // The server fallback words a night skip as "Skipping night...", not as the client's
        // "Sleeping through this night".
        assertEquals("Skipping the day...", SleepWakeUpNotifierMessages.serverSleepProgressFallback(DEFAULTS, READY_BY_DAY).getString());
        assertEquals("Skipping night...", SleepWakeUpNotifierMessages.serverSleepProgressFallback(DEFAULTS,
                new SleepWakeUpNotifierLogic.ActionBarStatus(2, 2, 2, false, true)).getString());
        // An enabled server bar that is off during progress gives empty text for a status that is
        // not ready.
        assertEquals("", SleepWakeUpNotifierMessages.serverSleepProgressFallback(with(true, true, false), ONE_OF_TWO).getString());
    }

    @Test
    void bedMessagesTakeClientThenServerTextAndBlankFallsBackToVanilla() {
        // The first Messages field is the too-far-away text and the second the obstructed text, as
        // the assertions below show.
        var serverText = new SleepWakeUpNotifierConfigRoot.Messages("Server far", "", "", "", "");
        var clientText = new SleepWakeUpNotifierConfigRoot.Messages("", "Client blocked", "", "", "");
        SleepWakeUpNotifierConfigRoot both = new SleepWakeUpNotifierConfigRoot(
                new SleepWakeUpNotifierConfigRoot.Server(true, DEFAULTS.server().dayStartMessages(), DEFAULTS.server().actionBar(),
                        new SleepWakeUpNotifierConfigRoot.ServerBedMessages(true, serverText)),
                new SleepWakeUpNotifierConfigRoot.Client(true, false, DEFAULTS.client().actionBar(),
                        new SleepWakeUpNotifierConfigRoot.ClientBedMessages(true, clientText)));

        assertEquals("Client blocked", SleepWakeUpNotifierMessages.clientBedMessage(both, SleepWakeUpNotifierMessages.BedMessageType.OBSTRUCTED).getString());
        // With the client section enabled, its blank too-far-away field gives the vanilla text,
        // not the server's "Server far".
        assertEquals("You may not rest now; the bed is too far away",
                SleepWakeUpNotifierMessages.clientBedMessage(both, SleepWakeUpNotifierMessages.BedMessageType.TOO_FAR_AWAY).getString());
        // Switching the client section off lets the server text through for the same message type.
        SleepWakeUpNotifierConfigRoot serverOnly = both.withClient(both.client().withEnabled(false));
        assertEquals("Server far", SleepWakeUpNotifierMessages.clientBedMessage(serverOnly, SleepWakeUpNotifierMessages.BedMessageType.TOO_FAR_AWAY).getString());
        assertEquals("This bed is occupied", SleepWakeUpNotifierMessages.clientBedMessage(DEFAULTS, SleepWakeUpNotifierMessages.BedMessageType.OCCUPIED).getString());
        // serverBedMessage reads only the server section. Its blank NOT_POSSIBLE field at 102
        // falls back to vanilla.
        assertEquals("Server far", SleepWakeUpNotifierMessages.serverBedMessage(both, SleepWakeUpNotifierMessages.BedMessageType.TOO_FAR_AWAY).getString());
        assertEquals("No amount of rest can pass this night", SleepWakeUpNotifierMessages.serverBedMessage(both, SleepWakeUpNotifierMessages.BedMessageType.NOT_POSSIBLE).getString());
    }

    @Test
    void daySummaryTextsFollowTheDayStartSettings() {
        // The summary reads day 7 and 2 of 2 sleepers. The last flag true lets it print, and the
        // same values with false give empty text at 109.
        var summary = new SleepWakeUpNotifierLogic.SleepSkipSummary(3, 2, 2, 7, false, true);
        assertEquals("Day 7 started after 2/2 players slept.", SleepWakeUpNotifierMessages.sleepSummary(DEFAULTS, summary).getString());
        assertEquals("", SleepWakeUpNotifierMessages.sleepSummary(DEFAULTS, new SleepWakeUpNotifierLogic.SleepSkipSummary(3, 2, 2, 7, false, false)).getString());

        // Only the first day-start flag is on, which reduces both summaries to "Morning started."
        // with no day number or count.
        var plain = DEFAULTS.withServer(new SleepWakeUpNotifierConfigRoot.Server(true,
                new SleepWakeUpNotifierConfigRoot.DayStartMessages(true, false, false, false), DEFAULTS.server().actionBar(), DEFAULTS.server().bedMessages()));
        assertEquals("Morning started.", SleepWakeUpNotifierMessages.sleepSummary(plain, summary).getString());
        assertEquals("Morning started.", SleepWakeUpNotifierMessages.naturalDayStartSummary(plain, 7, 0, 1).getString());
        // Zero sleepers gives "Nobody slept.". One sleeper at 116 takes the singular "player",
        // while two at 108 take "players".
        assertEquals("Day 7 started. Nobody slept.", SleepWakeUpNotifierMessages.naturalDayStartSummary(DEFAULTS, 7, 0, 1).getString());
        assertEquals("Day 7 started after 1/2 player slept.", SleepWakeUpNotifierMessages.naturalDayStartSummary(DEFAULTS, 7, 1, 2).getString());
    }
}
