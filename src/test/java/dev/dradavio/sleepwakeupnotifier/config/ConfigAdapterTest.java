package dev.dradavio.sleepwakeupnotifier.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/**
 * Decodes, encodes and merges config trees directly through the adapter, without a launcher.
 */
class ConfigAdapterTest {
    private final SleepWakeUpNotifierConfigAdapter adapter = new SleepWakeUpNotifierConfigAdapter();

    /**
     * Parses a JSON literal and decodes it, so each test states its input inline.
     */
    private SleepWakeUpNotifierConfigRoot decode(String json) {
        return adapter.decode(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void missingKeysWrongTypesAndMissingSectionsDecodeAsDefaults() {
        assertEquals(adapter.defaults(), decode("{}"));
        // Wrong types, a null value and a client array all decode as if the keys were missing.
        assertEquals(adapter.defaults(), decode("{\"server\": {\"enabled\": \"no\", \"broadcasts\": 3, \"action_bar\": {\"sleep_status_enabled\": null}}, \"client\": []}"));

        SleepWakeUpNotifierConfigRoot partial = decode("{\"server\": {\"broadcasts\": {\"on_day_start\": {\"include_day_number\": false}}}}");
        assertFalse(partial.server().dayStartMessages().includeDayNumber());
        assertTrue(partial.server().dayStartMessages().includePlayersSleptCount());
        // A round trip through encode and decode must give back an equal record.
        assertEquals(partial, adapter.decode(adapter.encode(partial)), "encode and decode use the same keys");
    }

    @Test
    void textsAreSanitizedBlankToEmptyAndCutTo160CodePoints() {
        // Each emoji is a surrogate pair, so 170 of them are 340 chars. The cut counts code points
        // and keeps 160 emoji, which is 320 chars, without splitting a pair.
        String emoji = "\uD83D\uDE34".repeat(170);
        SleepWakeUpNotifierConfigRoot root = decode("{\"client\": {\"bed_messages\": {\"messages\": {\"obstructed\": \"   \", \"occupied\": \"" + emoji + "\"}}}}");
        SleepWakeUpNotifierConfigRoot.Messages messages = root.client().bedMessages().messages();

        assertEquals("", messages.obstructed());
        assertEquals("\uD83D\uDE34".repeat(160), messages.occupied());
    }

    @Test
    void inheritanceCopiesTheServersOverlappingSettingsOrTurnsThemOffWhileItsSectionIsOff() {
        SleepWakeUpNotifierConfigRoot root = decode("{\"server\": {\"action_bar\": {\"sleep_status_enabled\": false}, \"bed_messages\": {\"enabled\": true,"
                + " \"messages\": {\"too_far_away\": \"Server's\"}}}, \"client\": {\"bed_messages\": {\"messages\": {\"too_far_away\": \"Mine\"}}}}");

        // The client does not set sleep status itself, yet the inherited value follows the
        // server's false, and the bed messages take the server's enabled flag and text.
        SleepWakeUpNotifierConfigRoot.Client inherited = adapter.inheritOverlappingServerSettings(root).client();
        assertFalse(inherited.actionBar().sleepStatusEnabled());
        assertTrue(inherited.bedMessages().enabled());
        assertEquals("Server's", inherited.bedMessages().messages().tooFarAway());

        // The server section is off and the client section is on.
        SleepWakeUpNotifierConfigRoot serverOff = root.withServer(root.server().withEnabled(false))
                .withClient(root.client().withEnabled(true));
        SleepWakeUpNotifierConfigRoot.Client off = adapter.inheritOverlappingServerSettings(serverOff).client();
        // Inheritance then turns bed messages off but keeps the client's own text.
        assertFalse(off.bedMessages().enabled());
        assertEquals("Mine", off.bedMessages().messages().tooFarAway());

        SleepWakeUpNotifierConfigRoot own = root.withClient(root.client().withInheritServerSettings(false));
        // With inheritance off, the client record comes back unchanged.
        assertEquals(own.client(), adapter.inheritOverlappingServerSettings(own).client());
    }
}
