/*
 * Runs the server side through the launcher with plain players alice and bob, who get action bar
 * and chat text instead of payloads, and checks what each one's screen printed. The tests cover
 * sleep progress, the fallback to the game's own announcement, day-start chat summaries, bed
 * messages, joins and leaves, an Improved Sleep API compiled at test time, and the fallback for
 * unreadable config values. Tests that call Launch.config several times overwrite the same file,
 * so each run sees only the latest JSON.
 */
package dev.dradavio.sleepwakeupnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server jobs through the launcher, for plain clients.
 */
class ServerJobsTest {
    /**
     * Two players with only alice in bed. Under the default percentage the skip is not yet ready,
     * so the progress reads 1/2.
     */
    private static final String NIGHT_WITH_ALICE_ASLEEP = "join alice\njoin bob\ntime 13000\nbed alice\n";

    @TempDir
    Path runDir;

    @Test
    void sleepProgressIsShownUntilTheSkipAndReplacesVanillasAnnouncement() throws Exception {
        // The first tick shows 1/2. Dropping the percentage to 50 makes one sleeper enough, "tick
        // 15" reaches the 15-tick re-send, which gives the second "Skipping night...", and waking
        // alice clears the action bar.
        List<String> lines = Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP + "tick\ngamerule playersSleepingPercentage 50\ntick\ntick 15\nwake alice\n");

        assertEquals(List.of("action bar: 1/2 players sleeping", "action bar: Skipping night...",
                "action bar: Skipping night...", "action bar cleared"), Launch.seen(lines, "alice"));
        // bob is awake, so he never gets the 1/2 progress, only the ready text.
        assertEquals(List.of("action bar: Skipping night...", "action bar: Skipping night...", "action bar cleared"), Launch.seen(lines, "bob"));
    }

    @Test
    void vanillaAnnouncesWhenTheActionBarIsOffAndStagesFollowTheServerSettings() throws Exception {
        // With the mod's sleep status off, the game's own announcement reaches bob, even though he
        // is awake.
        Launch.config(runDir, "{\"server\": {\"action_bar\": {\"sleep_status_enabled\": false}}}");
        List<String> vanilla = Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP);
        // Vanilla tells everyone, awake or not; the mod only tells the sleepers until the skip is ready.
        assertEquals("action bar: 1/2 players sleeping", Launch.seen(vanilla, "bob").get(0));

        // The progress stage is off, so alice sees nothing until the skip is ready, and then the
        // game's text instead of the mod's.
        Launch.config(runDir, "{\"server\": {\"action_bar\": {\"during_sleep_progress_enabled\": false, \"on_sleep_ready_use_vanilla_message\": true}}}");
        List<String> staged = Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP + "gamerule playersSleepingPercentage 50\ntick\n");
        assertEquals(List.of("action bar: Sleeping through this night"), Launch.seen(staged, "alice"));

        // Only the ready stage is off, so progress shows first and is then cleared.
        Launch.config(runDir, "{\"server\": {\"action_bar\": {\"on_sleep_ready_enabled\": false}}}");
        List<String> noReady = Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP + "gamerule playersSleepingPercentage 50\ntick\n");
        // A disabled stage shows nothing, so the progress shown before it is cleared.
        assertEquals(List.of("action bar: 1/2 players sleeping", "action bar cleared"), Launch.seen(noReady, "alice"));
    }

    @Test
    void aSleepSkipStartsTheDayWithASummary() throws Exception {
        // Over 101 ticks, the 7 copies are the sends at ticks 0, 15, 30, 45, 60, 75 and 90, all
        // before the skip.
        List<String> seen = Launch.seen(Launch.run(runDir, "join alice\ntime 13000\nbed alice\ntick 101\n"), "alice");

        // Re-sent every 15 ticks while alice falls asleep, then the skip at her 100th tick in bed.
        assertEquals(Collections.nCopies(7, "action bar: Skipping night..."), seen.subList(0, 7));
        // The summary counts 1 of 1 sleeper. The action bar then clears because nobody is asleep
        // any more.
        assertEquals(List.of("chat: Day 1 started after 1/1 player slept.", "action bar cleared"), seen.subList(7, seen.size()));

        // With the clock set back to day 0's night, the skip starts day 1 again and is announced again.
        List<String> setBack = Launch.seen(Launch.run(runDir, "join alice\ntime 23990\ntick 20\ntime 13000\nbed alice\ntick 101\n"), "alice");
        // Starting at 23990, 20 ticks cross into day 1 with nobody asleep. After the clock is set
        // back, the sleep skip reaches day 1 again and is announced a second time.
        assertEquals(List.of("chat: Day 1 started. Nobody slept.", "chat: Day 1 started after 1/1 player slept."),
                setBack.stream().filter(line -> line.startsWith("chat:")).toList());
    }

    @Test
    void aNaturalDayStartIsAnnouncedOncePerDayButNotForTheDayRunningAtStart() throws Exception {
        // The day running at time 100 is never announced. Going from 23990 to the next day
        // announces day 1 once, and the further 100 ticks add nothing.
        List<String> lines = Launch.run(runDir, "join alice\ntime 100\ntick 20\ntime 23990\ntick 20\ntick 100\n");
        assertEquals(List.of("chat: Day 1 started. Nobody slept."), Launch.seen(lines, "alice"));

        // With both options off, the summary drops to the plain morning text.
        Launch.config(runDir, "{\"server\": {\"broadcasts\": {\"on_day_start\": {\"include_day_number\": false, \"include_nobody_slept_alert\": false}}}}");
        List<String> plain = Launch.run(runDir, "join alice\ntime 23990\ntick 20\n");
        assertEquals(List.of("chat: Morning started."), Launch.seen(plain, "alice"));
    }

    @Test
    void bedMessagesUseTheServerTextsAndHoldTheActionBarFor20Ticks() throws Exception {
        String longText = "x".repeat(200);
        // occupied is blank, so the game's text shows for it. not_safe is 200 characters and shows
        // cut to 160. obstructed has no custom text, so it also uses the game's.
        Launch.config(runDir, "{\"server\": {\"bed_messages\": {\"enabled\": true, \"messages\": {\"too_far_away\": \"Walk closer!\", \"occupied\": \"  \", \"not_safe\": \"" + longText + "\"}}}}");
        // "Walk closer!" holds the action bar for 20 ticks, so the 15-tick re-send inside "tick
        // 16" shows nothing. After "tick 5" (21 ticks in total) the hold has expired and "Skipping
        // night..." returns.
        List<String> lines = Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP
                + "gamerule playersSleepingPercentage 50\ntick\nbed bob far\ntick 16\ntick 5\nbed bob occupied\nbed bob unsafe\nbed bob obstructed\n");

        assertEquals(List.of("action bar: Skipping night...", "action bar: Walk closer!", "action bar: Skipping night...",
                "action bar: This bed is occupied", "action bar: " + "x".repeat(160), "action bar: This bed is obstructed"),
                Launch.seen(lines, "bob"));

        // With bed messages disabled, the game's text shows even though a custom text is set.
        Launch.config(runDir, "{\"server\": {\"bed_messages\": {\"enabled\": false, \"messages\": {\"too_far_away\": \"Walk closer!\"}}}}");
        assertEquals(List.of("action bar: You may not rest now; the bed is too far away"), Launch.seen(Launch.run(runDir, "join bob\nbed bob far\n"), "bob"));
    }

    @Test
    void playerStateFollowsJoinsLevelChangesAndLeaves() throws Exception {
        // After join, bob's lines are: a clear on leaving for the nether, progress again on
        // returning, and a clear once alice, the only sleeper, leaves.
        List<String> lines = Launch.run(runDir, "join alice\ntime 13000\nbed alice\ngamerule playersSleepingPercentage 50\njoin bob\nlevel bob nether\nlevel bob overworld\nleave alice\n");

        // At join: once as the level's recipients change, once from the mod's join handler.
        assertEquals(List.of("action bar: Skipping night...", "action bar: Skipping night...", "action bar cleared",
                "action bar: Skipping night...", "action bar cleared"), Launch.seen(lines, "bob"));
    }

    @Test
    void improvedSleepsThresholdIsUsedAndABrokenApiFallsBackWithOneWarning() throws Exception {
        Path mod = runDir.resolve("improved_sleep");
        Files.createDirectories(mod);
        // Copies the test API's source and mod descriptor into the run folder, then compiles the
        // source there. A result of 0 means the compilation succeeded.
        for (String file : List.of("fabric.mod.json", "ImprovedSleepApi.java")) {
            try (InputStream in = ServerJobsTest.class.getResourceAsStream("/improved_sleep/" + file)) {
                Files.copy(in, mod.resolve(file));
            }
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", mod.toString(),
                "-cp", System.getProperty("java.class.path"), mod.resolve("ImprovedSleepApi.java").toString()));

        // The mod folder is passed to the launcher. The API's threshold replaces the game's, so
        // alice alone counts as 1/1.
        assertEquals(List.of("action bar: 1/1 players sleeping"), Launch.seen(Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP, mod.toString()), "alice"));

        // Launch sends -D arguments to the JVM, so the property reaches the compiled API, which
        // then fails. The progress falls back to the game's 1/2, and the warning is logged once
        // even though progress is sent twice.
        List<String> broken = Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP + "tick 20\n", "-Dimprovedsleep.broken=true", mod.toString());
        assertEquals(List.of("action bar: 1/2 players sleeping", "action bar: 1/2 players sleeping"), Launch.seen(broken, "alice"));
        assertEquals(1, broken.stream().filter(line -> line.contains("Could not read Improved Sleep threshold integration")).count(), broken::toString);
    }

    @Test
    void unreadableConfigValuesFallBackToTheirDefaults() throws Exception {
        // Every value here has the wrong type, so each one decodes to its default.
        Launch.config(runDir, "{\"server\": {\"enabled\": \"yes\", \"action_bar\": [], \"bed_messages\": {\"enabled\": 1}}, \"client\": 5}");
        List<String> lines = Launch.run(runDir, NIGHT_WITH_ALICE_ASLEEP + "bed bob far\n");

        assertEquals(List.of("action bar: 1/2 players sleeping"), Launch.seen(lines, "alice"));
        assertEquals(List.of("action bar: You may not rest now; the bed is too far away"), Launch.seen(lines, "bob"));
        // No "Cannot do" line means that every script command ran despite the bad config.
        assertTrue(lines.stream().noneMatch(line -> line.startsWith("Cannot do")), lines::toString);
    }
}
