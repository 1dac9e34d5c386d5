/*
 * Runs whole sessions through the launcher in a separate JVM, with a modded client named carol
 * next to plain players, and checks only the lines printed for carol's screen. Each test may first
 * write a config file with Launch.config, then feeds a console script to Launch.run and filters
 * the output with Launch.seen. The scripts depend on order: alice joins, the clock goes to night,
 * the sleeping percentage drops to 50 and alice lies down before carol joins.
 */
package dev.dradavio.sleepwakeupnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * This machine's game with the mod (carol), through the launcher.
 */
class ClientJobsTest {
    /**
     * A shared script prefix in which alice, alone in bed at night, already meets a 50 percent
     * threshold, so the skip is ready before carol arrives.
     */
    private static final String ALICE_ASLEEP_AND_READY = "join alice\ntime 13000\ngamerule playersSleepingPercentage 50\nbed alice\n";

    /**
     * JUnit gives each test a fresh folder, so a config written by one test never reaches another.
     */
    @TempDir
    Path runDir;

    @Test
    void singleplayerShowsPayloadsByTheClientSettingsAndKeepsABedMessageOnAnInactivePayload() throws Exception {
        // The server sends bed messages as payloads only while its own bed messages are on.
        Launch.config(runDir, "{\"server\": {\"bed_messages\": {\"enabled\": true}}, "
                + "\"client\": {\"inherit_server_settings\": false, \"bed_messages\": {\"enabled\": true, \"messages\": {\"too_far_away\": \"Mine\"}}}}");
        // After "Mine", waking alice and moving carol to the nether print no "action bar cleared"
        // line, because the bed message keeps the action bar even as inactive payloads arrive.
        List<String> lines = Launch.run(runDir, ALICE_ASLEEP_AND_READY + "join carol singleplayer\nbed carol far\nwake alice\nlevel carol nether\n");

        assertEquals(List.of("action bar: Skipping night...", "action bar: Skipping night...", "action bar: Mine"), Launch.seen(lines, "carol"));
    }

    @Test
    void onARemoteServerPayloadsWaitForItsSettingsAndLeavingResetsThat() throws Exception {
        // "echo" is not a launcher command, so its error line marks the point right after carol
        // joined and before any tick.
        List<String> lines = Launch.run(runDir, ALICE_ASLEEP_AND_READY
                + "join carol client\necho joined\ntick\nleave carol\njoin carol client\ntick\n");

        assertEquals(List.of("action bar: Skipping night...", "action bar: Skipping night...", "action bar cleared"), Launch.seen(lines, "carol"));
        // The first progress line must come only after the marker, that is, after the tick has
        // delivered the server's settings.
        assertEquals("[carol] action bar: Skipping night...", lines.get(lines.indexOf("Cannot do 'echo joined': unknown command") + 1));
    }

    @Test
    void inheritedSettingsFollowTheServerAndAreOffWhileItsSectionIsOff() throws Exception {
        // A bed_messages section with a placeholder for the too_far_away text, so the server and
        // client sections differ only in that text.
        String bedMessages = "\"bed_messages\": {\"enabled\": true, \"messages\": {\"too_far_away\": \"%s\"}}";
        Launch.config(runDir, "{\"server\": {" + bedMessages.formatted("Server's") + "}, \"client\": {" + bedMessages.formatted("Mine") + "}}");
        // The client inherits by default, so carol sees the server's text rather than her own.
        assertEquals(List.of("action bar: Server's"), Launch.seen(Launch.run(runDir, "join carol client\ntick\nbed carol far\n"), "carol"));

        // With the server section disabled, the inherited bed messages are off too, so the game's
        // own text shows instead of "Mine".
        Launch.config(runDir, "{\"server\": {\"enabled\": false, " + bedMessages.formatted("Server's") + "}, \"client\": {" + bedMessages.formatted("Mine") + "}}");
        assertEquals(List.of("action bar: You may not rest now; the bed is too far away"),
                Launch.seen(Launch.run(runDir, "join carol client\ntick\nbed carol far\n"), "carol"));

        // Turning inheritance off makes carol's own text win, even though the server's bed
        // messages are on.
        Launch.config(runDir, "{\"server\": {" + bedMessages.formatted("Server's") + "}, \"client\": {\"inherit_server_settings\": false, " + bedMessages.formatted("Mine") + "}}");
        assertEquals(List.of("action bar: Mine"), Launch.seen(Launch.run(runDir, "join carol client\ntick\nbed carol far\n"), "carol"));
    }
}
