/*
 * Drives the config screen through console commands: "config" opens it, "click N" toggles row N,
 * "reset N" restores it, "type N text" edits a text row, and "save" and "close" end the editing.
 * Each row prints as "N: label: value", followed by flags and a tooltip. The tests check that
 * edits rebuild the row list, that rows lock with their section, and that the file savedConfig
 * reads is written only by save. Row numbers shift as sections open or collapse, so each index in
 * a script refers to the screen as it stands at that step.
 */
package dev.dradavio.sleepwakeupnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Mod Menu config screen through the launcher's console. Row numbers are those of the
 * default screen: 3 client on/off, 4 inherit, 7 client sleep status, 10 client bed messages,
 * 12 server on/off, 15 day-start broadcasts, 21 server sleep status, 27 server bed messages.
 */
class ConfigScreenTest {
    @TempDir
    Path runDir;

    /**
     * Reads the JSON that save writes into the run folder. Files.readString throws if no save has
     * happened.
     */
    private JsonObject savedConfig() throws Exception {
        return JsonParser.parseString(Files.readString(runDir.resolve("config/sleep_wake_up_notifier.json"))).getAsJsonObject();
    }

    @Test
    void modMenuOpensTheScreenWithItsHeaderSectionsAndNestedRows() throws Exception {
        // "click 0" targets the header row. The assertions then expect no "Opening" line, so
        // clicking the header opens nothing.
        List<String> lines = Launch.run(runDir, "config\nclick 0\nclose\n");

        assertTrue(lines.containsAll(List.of(
                "0: Sleep Wake-Up Notifier v1.0.0",
                "2: == Client Settings ==",
                "4: Inherit server settings: ON",
                "7: Show sleep status: ON [locked] - Shows how many players sleep, and when the night is being skipped.",
                "11: == Server Settings ==",
                "16:   Include day number: ON - \"Day 12 started\" instead of \"Morning started\".",
                "24:     Use the game's message: OFF - Shows the game's own text when the skip is ready.")), lines::toString);
        assertTrue(lines.stream().noneMatch(line -> line.startsWith("Opening")));
        // After close, the last printed line reports that no screen is open.
        assertEquals("(no screen open)", lines.get(lines.size() - 1));
    }

    @Test
    void editsRebuildTheRowsAndOnlySaveWritesThemForTheRunningWorld() throws Exception {
        // Step by step: click 4 turns inheritance off, which unlocks client row 7; click 21 turns
        // server sleep status off and hides its nested rows; reset 21 restores it and the second
        // click 21 turns it off again; click 10 turns client bed messages on, which reveals the
        // text row 11 that then receives 200 characters.
        List<String> lines = Launch.run(runDir, "join alice\ntime 13000\nbed alice\nconfig\nclick 4\nclick 21\necho clicked\nreset 21\n"
                + "click 21\nclick 10\ntype 11 " + "x".repeat(200) + "\necho typed\nsave\n");

        // The echo error lines split the output into the clicking phase and the typing phase, so
        // each assertion looks only at its own phase.
        int clicked = lines.indexOf("Cannot do 'echo clicked': unknown command");
        assertTrue(lines.subList(0, clicked).contains("7: Show sleep status: ON - Shows how many players sleep, and when the night is being skipped."));
        assertTrue(lines.subList(0, clicked).contains("21: Show sleep status: OFF [changed] [reset] - Replaces the game's sleep announcement with this mod's action bar."));
        // Row 22 is a section header placed directly after row 21, which shows that row 21's
        // nested rows are hidden while it is off.
        assertTrue(lines.subList(0, clicked).contains("22: == Bed Messages =="), "the nested rows are gone");
        assertTrue(lines.contains("21: Show sleep status: ON - Replaces the game's sleep announcement with this mod's action bar."), "reset");
        int typed = lines.indexOf("Cannot do 'echo typed': unknown command");
        // The row shows the typed text cut from 200 to 160 characters and flags it as changed.
        assertTrue(lines.subList(clicked, typed).stream().anyMatch(line -> line.startsWith("11:   Bed too far away: \"" + "x".repeat(160) + "\" [changed] [reset]")));
        // alice sees only the progress from before the screen opened, then a clear once save turns
        // the server's sleep status off in the running world.
        assertEquals(List.of("action bar: Skipping night...", "action bar cleared"), Launch.seen(lines, "alice"), "seen once saved");

        JsonObject config = savedConfig();
        assertFalse(config.getAsJsonObject("client").get("inherit_server_settings").getAsBoolean());
        assertEquals("x".repeat(160), config.getAsJsonObject("client").getAsJsonObject("bed_messages").getAsJsonObject("messages").get("too_far_away").getAsString());
        assertFalse(config.getAsJsonObject("server").getAsJsonObject("action_bar").get("sleep_status_enabled").getAsBoolean());
    }

    @Test
    void rowsLockWithTheirSectionsAndTheServerPartIsReadOnlyOnARemoteServer() throws Exception {
        // On a local world, click 4 turns inheritance off, click 3 turns the client section off,
        // which locks rows 4 and 7, and click 12 turns the server off, which locks row 15.
        List<String> local = Launch.run(runDir, "config\nclick 4\nclick 3\nclick 12\n");
        assertTrue(local.contains("7: Show sleep status: ON [locked] - Shows how many players sleep, and when the night is being skipped."));
        assertTrue(local.contains("4: Inherit server settings: OFF [locked] [changed] [reset]"));
        assertTrue(local.contains("15: Announce day start: ON [locked] - Sends a chat message to everyone when a new day starts."));

        // On a remote server the server rows are locked, so click 15 changes nothing and only
        // click 4 (inheritance off) reaches the saved file.
        List<String> remote = Launch.run(runDir, "join carol client\ntick\nconfig\nclick 15\nclick 4\nsave\n");
        assertTrue(remote.contains("12: Enabled: ON [locked]"));
        assertTrue(remote.contains("15: Announce day start: ON [locked] - Sends a chat message to everyone when a new day starts."));
        JsonObject config = savedConfig();
        assertFalse(config.getAsJsonObject("client").get("inherit_server_settings").getAsBoolean());
        // on_day_start stays enabled because the locked click was ignored.
        assertTrue(config.getAsJsonObject("server").getAsJsonObject("broadcasts").getAsJsonObject("on_day_start").get("enabled").getAsBoolean());
    }
}
