/*
 * Starts the launcher once and checks the mod's initialization log line, that a player in bed at
 * night sees the mod's action bar text, and that the run leaves a default config file with server
 * sleep status and client inheritance both on.
 */
package dev.dradavio.sleepwakeupnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path runDir;

    @Test
    void startsWithMixinsAppliedAndWritesTheDefaultConfig() throws Exception {
        // Five ticks stay under the 15-tick re-send interval, so exactly one action bar line is
        // expected before stop ends the session.
        List<String> lines = Launch.run(runDir, "join alice\ntime 13000\nbed alice ok\ntick 5\nstop\n");

        assertTrue(lines.contains("[INFO] sleep_wake_up_notifier - Sleep Wake-Up Notifier (sleep_wake_up_notifier) v1.0.0 initialized"), lines::toString);
        // Vanilla's "Sleeping through this night" is cancelled by ServerLevelMixin; the mod's text shows instead.
        assertEquals(List.of("action bar: Skipping night..."), Launch.seen(lines, "alice"));
        // The file exists without any Launch.config call, so the mod wrote its defaults on start.
        JsonObject config = JsonParser.parseString(Files.readString(runDir.resolve("config/sleep_wake_up_notifier.json"))).getAsJsonObject();
        assertTrue(config.getAsJsonObject("server").getAsJsonObject("action_bar").get("sleep_status_enabled").getAsBoolean());
        assertTrue(config.getAsJsonObject("client").get("inherit_server_settings").getAsBoolean());
    }
}
