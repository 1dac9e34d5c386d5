/*
 * Converts the notifier settings between Gson JSON objects and the immutable
 * SleepWakeUpNotifierConfigRoot records, split into a server scope and a client scope. The decode
 * overrides read each key, passing the matching default to JsonConfigUtil as its fallback. The
 * sanitize overrides rebuild the records so that null sections fall back to defaults and message
 * texts are bounded. The encode overrides write the same keys back. Every section has its own
 * private decode, sanitize and encode helper, so a new field must be added to all three and to
 * defaults. inheritOverlappingServerSettings supplies two ways to derive the client section from a
 * root.
 */
package dev.dradavio.sleepwakeupnotifier.config;

import com.google.gson.JsonObject;

import dev.dradavio.minecraft.core.config.InheritedScopedJsonConfigAdapter;
import dev.dradavio.minecraft.core.config.JsonConfigUtil;

/**
 * Binds the generic scoped adapter to the root record and its Server and Client scope records.
 */
public final class SleepWakeUpNotifierConfigAdapter
        extends InheritedScopedJsonConfigAdapter<
        SleepWakeUpNotifierConfigRoot,
        SleepWakeUpNotifierConfigRoot.Server,
        SleepWakeUpNotifierConfigRoot.Client> {

    @Override
    public SleepWakeUpNotifierConfigRoot defaults() {
        // Arguments follow record component order: the server is enabled, all four day-start
        // options are on, the first three action-bar flags are on and the vanilla-message flag is
        // off, and bed messages are off. The client is enabled, inherits server settings, shows
        // sleep status and has bed messages off. All ten message texts start as empty strings.
        return new SleepWakeUpNotifierConfigRoot(
                new SleepWakeUpNotifierConfigRoot.Server(
                        true,
                        new SleepWakeUpNotifierConfigRoot.DayStartMessages(true, true, true, true),
                        new SleepWakeUpNotifierConfigRoot.ServerActionBar(true, true, true, false),
                        new SleepWakeUpNotifierConfigRoot.ServerBedMessages(
                                false,
                                new SleepWakeUpNotifierConfigRoot.Messages(
                                        "",
                                        "",
                                        "",
                                        "",
                                        "")
                        )
                ),
                new SleepWakeUpNotifierConfigRoot.Client(
                        true,
                        true,
                        new SleepWakeUpNotifierConfigRoot.ClientActionBar(true),
                        new SleepWakeUpNotifierConfigRoot.ClientBedMessages(
                                false,
                                new SleepWakeUpNotifierConfigRoot.Messages(
                                        "",
                                        "",
                                        "",
                                        "",
                                        "")
                        )
                )
        );
    }

    @Override
    protected SleepWakeUpNotifierConfigRoot.Server sanitizeServer(
            SleepWakeUpNotifierConfigRoot.Server value,
            SleepWakeUpNotifierConfigRoot.Server defaults
    ) {
        // The defaults argument is dereferenced below whatever value is, so it must not be null or
        // a NullPointerException follows. A null value falls back to the whole default server
        // section.
        SleepWakeUpNotifierConfigRoot.Server source = value != null ? value : defaults;

        // The enabled flag is copied unchanged. Each subsection is sanitized against its own
        // default, so a non-null server with a null action bar still ends up with the default
        // action bar.
        return new SleepWakeUpNotifierConfigRoot.Server(
                source.enabled(),
                sanitizeDayStartMessages(source.dayStartMessages(), defaults.dayStartMessages()),
                sanitizeServerActionBar(source.actionBar(), defaults.actionBar()),
                sanitizeServerBedMessages(source.bedMessages(), defaults.bedMessages())
        );
    }

    @Override
    protected SleepWakeUpNotifierConfigRoot.Client sanitizeClient(
            SleepWakeUpNotifierConfigRoot.Client value,
            SleepWakeUpNotifierConfigRoot.Client defaults
    ) {
        // Uses the same null fallback as the server scope. Both top-level flags pass through as
        // they are, and only the nested sections are rebuilt.
        SleepWakeUpNotifierConfigRoot.Client source = value != null ? value : defaults;

        return new SleepWakeUpNotifierConfigRoot.Client(
                source.enabled(),
                source.inheritServerSettings(),
                sanitizeClientActionBar(source.actionBar(), defaults.actionBar()),
                sanitizeClientBedMessages(source.bedMessages(), defaults.bedMessages())
        );
    }

    @Override
    protected SleepWakeUpNotifierConfigRoot.Server decodeServer(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.Server defaults
    ) {
        // The day-start options sit one level deeper, under broadcasts.on_day_start, while
        // action_bar and bed_messages are direct children. encodeServer writes the same nesting,
        // so changing the path on one side alone breaks round trips.
        JsonObject broadcasts = JsonConfigUtil.object(json, "broadcasts");
        return new SleepWakeUpNotifierConfigRoot.Server(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                decodeDayStartMessages(JsonConfigUtil.object(broadcasts, "on_day_start"), defaults.dayStartMessages()),
                decodeServerActionBar(JsonConfigUtil.object(json, "action_bar"), defaults.actionBar()),
                decodeServerBedMessages(JsonConfigUtil.object(json, "bed_messages"), defaults.bedMessages())
        );
    }

    @Override
    protected SleepWakeUpNotifierConfigRoot.Client decodeClient(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.Client defaults
    ) {
        // Client keys sit directly under the client object, with no broadcasts level and no
        // day-start section.
        return new SleepWakeUpNotifierConfigRoot.Client(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                JsonConfigUtil.bool(json, "inherit_server_settings", defaults.inheritServerSettings()),
                decodeClientActionBar(JsonConfigUtil.object(json, "action_bar"), defaults.actionBar()),
                decodeClientBedMessages(JsonConfigUtil.object(json, "bed_messages"), defaults.bedMessages())
        );
    }

    /**
     * Writes value as given, without sanitizing it, so every nested section must be non-null or
     * the helper calls throw NullPointerException.
     */
    @Override
    protected JsonObject encodeServer(SleepWakeUpNotifierConfigRoot.Server value) {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());
        JsonObject broadcasts = new JsonObject();
        // The nesting here must match the broadcasts.on_day_start lookup in decodeServer.
        broadcasts.add("on_day_start", encodeDayStartMessages(value.dayStartMessages()));
        json.add("broadcasts", broadcasts);
        json.add("action_bar", encodeServerActionBar(value.actionBar()));
        json.add("bed_messages", encodeServerBedMessages(value.bedMessages()));
        return json;
    }

    @Override
    protected JsonObject encodeClient(SleepWakeUpNotifierConfigRoot.Client value) {
        // Key names must match decodeClient exactly so that a written file decodes to the same
        // client settings.
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());
        json.addProperty("inherit_server_settings", value.inheritServerSettings());
        json.add("action_bar", encodeClientActionBar(value.actionBar()));
        json.add("bed_messages", encodeClientBedMessages(value.bedMessages()));
        return json;
    }

    private static SleepWakeUpNotifierConfigRoot.DayStartMessages decodeDayStartMessages(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.DayStartMessages defaults
    ) {
        // All four components are booleans passed by position, so swapping two lines still
        // compiles but silently swaps settings; the order must match the record declaration.
        return new SleepWakeUpNotifierConfigRoot.DayStartMessages(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                JsonConfigUtil.bool(json, "include_day_number", defaults.includeDayNumber()),
                JsonConfigUtil.bool(json, "include_players_slept_count", defaults.includePlayersSleptCount()),
                JsonConfigUtil.bool(json, "include_nobody_slept_alert", defaults.includeNobodySleptAlert())
        );
    }

    private static SleepWakeUpNotifierConfigRoot.ClientActionBar decodeClientActionBar(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.ClientActionBar defaults
    ) {
        return new SleepWakeUpNotifierConfigRoot.ClientActionBar(
                JsonConfigUtil.bool(json, "sleep_status_enabled", defaults.sleepStatusEnabled())
        );
    }

    /**
     * Only sleep_status_enabled is shared with the client action bar; the other three keys exist
     * only in the server scope.
     */
    private static SleepWakeUpNotifierConfigRoot.ServerActionBar decodeServerActionBar(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.ServerActionBar defaults
    ) {
        return new SleepWakeUpNotifierConfigRoot.ServerActionBar(
                JsonConfigUtil.bool(json, "sleep_status_enabled", defaults.sleepStatusEnabled()),
                JsonConfigUtil.bool(json, "during_sleep_progress_enabled", defaults.duringSleepProgressEnabled()),
                JsonConfigUtil.bool(json, "on_sleep_ready_enabled", defaults.onSleepReadyEnabled()),
                JsonConfigUtil.bool(json, "on_sleep_ready_use_vanilla_message", defaults.onSleepReadyUseVanillaMessage())
        );
    }

    /**
     * Client and server bed messages use identical keys and the same decodeMessages helper; they
     * differ only in the record they build.
     */
    private static SleepWakeUpNotifierConfigRoot.ClientBedMessages decodeClientBedMessages(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.ClientBedMessages defaults
    ) {
        return new SleepWakeUpNotifierConfigRoot.ClientBedMessages(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                decodeMessages(JsonConfigUtil.object(json, "messages"), defaults.messages())
        );
    }

    private static SleepWakeUpNotifierConfigRoot.ServerBedMessages decodeServerBedMessages(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.ServerBedMessages defaults
    ) {
        return new SleepWakeUpNotifierConfigRoot.ServerBedMessages(
                JsonConfigUtil.bool(json, "enabled", defaults.enabled()),
                decodeMessages(JsonConfigUtil.object(json, "messages"), defaults.messages())
        );
    }

    private static SleepWakeUpNotifierConfigRoot.Messages decodeMessages(
            JsonObject json,
            SleepWakeUpNotifierConfigRoot.Messages defaults
    ) {
        // Texts are read as they stand, with no length limit or blank handling; those are applied
        // only in sanitizeMessages.
        return new SleepWakeUpNotifierConfigRoot.Messages(
                JsonConfigUtil.string(json, "too_far_away", defaults.tooFarAway()),
                JsonConfigUtil.string(json, "obstructed", defaults.obstructed()),
                JsonConfigUtil.string(json, "occupied", defaults.occupied()),
                JsonConfigUtil.string(json, "not_safe", defaults.notSafe()),
                JsonConfigUtil.string(json, "sleep_not_possible", defaults.sleepNotPossible())
        );
    }

    private static SleepWakeUpNotifierConfigRoot.DayStartMessages sanitizeDayStartMessages(
            SleepWakeUpNotifierConfigRoot.DayStartMessages value,
            SleepWakeUpNotifierConfigRoot.DayStartMessages defaults
    ) {
        // Booleans cannot be null, so sanitizing this section only replaces a null record with the
        // defaults; the flag values are copied unchanged.
        SleepWakeUpNotifierConfigRoot.DayStartMessages source = value != null ? value : defaults;
        return new SleepWakeUpNotifierConfigRoot.DayStartMessages(
                source.enabled(),
                source.includeDayNumber(),
                source.includePlayersSleptCount(),
                source.includeNobodySleptAlert()
        );
    }

    private static SleepWakeUpNotifierConfigRoot.ClientActionBar sanitizeClientActionBar(
            SleepWakeUpNotifierConfigRoot.ClientActionBar value,
            SleepWakeUpNotifierConfigRoot.ClientActionBar defaults
    ) {
        SleepWakeUpNotifierConfigRoot.ClientActionBar source = value != null ? value : defaults;
        return new SleepWakeUpNotifierConfigRoot.ClientActionBar(source.sleepStatusEnabled());
    }

    private static SleepWakeUpNotifierConfigRoot.ServerActionBar sanitizeServerActionBar(
            SleepWakeUpNotifierConfigRoot.ServerActionBar value,
            SleepWakeUpNotifierConfigRoot.ServerActionBar defaults
    ) {
        SleepWakeUpNotifierConfigRoot.ServerActionBar source = value != null ? value : defaults;
        return new SleepWakeUpNotifierConfigRoot.ServerActionBar(
                source.sleepStatusEnabled(),
                source.duringSleepProgressEnabled(),
                source.onSleepReadyEnabled(),
                source.onSleepReadyUseVanillaMessage()
        );
    }

    private static SleepWakeUpNotifierConfigRoot.ClientBedMessages sanitizeClientBedMessages(
            SleepWakeUpNotifierConfigRoot.ClientBedMessages value,
            SleepWakeUpNotifierConfigRoot.ClientBedMessages defaults
    ) {
        // Nested messages fall back to defaults.messages() rather than to anything in source, so a
        // present section whose messages record is null gets the default texts.
        SleepWakeUpNotifierConfigRoot.ClientBedMessages source = value != null ? value : defaults;
        return new SleepWakeUpNotifierConfigRoot.ClientBedMessages(
                source.enabled(),
                sanitizeMessages(source.messages(), defaults.messages())
        );
    }

    private static SleepWakeUpNotifierConfigRoot.ServerBedMessages sanitizeServerBedMessages(
            SleepWakeUpNotifierConfigRoot.ServerBedMessages value,
            SleepWakeUpNotifierConfigRoot.ServerBedMessages defaults
    ) {
        SleepWakeUpNotifierConfigRoot.ServerBedMessages source = value != null ? value : defaults;
        return new SleepWakeUpNotifierConfigRoot.ServerBedMessages(
                source.enabled(),
                sanitizeMessages(source.messages(), defaults.messages())
        );
    }

    /**
     * Unlike the all-boolean sections, every text here is rewritten by sanitizeMessage, including
     * texts taken from defaults when value is null.
     */
    private static SleepWakeUpNotifierConfigRoot.Messages sanitizeMessages(
            SleepWakeUpNotifierConfigRoot.Messages value,
            SleepWakeUpNotifierConfigRoot.Messages defaults
    ) {
        SleepWakeUpNotifierConfigRoot.Messages source = value != null ? value : defaults;
        return new SleepWakeUpNotifierConfigRoot.Messages(
                sanitizeMessage(source.tooFarAway()),
                sanitizeMessage(source.obstructed()),
                sanitizeMessage(source.occupied()),
                sanitizeMessage(source.notSafe()),
                sanitizeMessage(source.sleepNotPossible())
        );
    }

    /**
     * Mirrors decodeDayStartMessages key for key; encodeServer places the result under broadcasts.
     */
    private static JsonObject encodeDayStartMessages(
            SleepWakeUpNotifierConfigRoot.DayStartMessages value
    ) {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());
        json.addProperty("include_day_number", value.includeDayNumber());
        json.addProperty("include_players_slept_count", value.includePlayersSleptCount());
        json.addProperty("include_nobody_slept_alert", value.includeNobodySleptAlert());
        return json;
    }

    private static JsonObject encodeClientActionBar(
            SleepWakeUpNotifierConfigRoot.ClientActionBar value
    ) {
        JsonObject json = new JsonObject();
        json.addProperty("sleep_status_enabled", value.sleepStatusEnabled());
        return json;
    }

    private static JsonObject encodeServerActionBar(
            SleepWakeUpNotifierConfigRoot.ServerActionBar value
    ) {
        JsonObject json = new JsonObject();
        json.addProperty("sleep_status_enabled", value.sleepStatusEnabled());
        json.addProperty("during_sleep_progress_enabled", value.duringSleepProgressEnabled());
        json.addProperty("on_sleep_ready_enabled", value.onSleepReadyEnabled());
        json.addProperty("on_sleep_ready_use_vanilla_message", value.onSleepReadyUseVanillaMessage());
        return json;
    }

    private static JsonObject encodeClientBedMessages(
            SleepWakeUpNotifierConfigRoot.ClientBedMessages value
    ) {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());
        json.add("messages", encodeMessages(value.messages()));
        return json;
    }

    private static JsonObject encodeServerBedMessages(
            SleepWakeUpNotifierConfigRoot.ServerBedMessages value
    ) {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", value.enabled());
        json.add("messages", encodeMessages(value.messages()));
        return json;
    }

    /**
     * Writes the five texts under the keys decodeMessages reads, without reapplying the length
     * limit.
     */
    private static JsonObject encodeMessages(
            SleepWakeUpNotifierConfigRoot.Messages value
    ) {
        JsonObject json = new JsonObject();
        json.addProperty("too_far_away", value.tooFarAway());
        json.addProperty("obstructed", value.obstructed());
        json.addProperty("occupied", value.occupied());
        json.addProperty("not_safe", value.notSafe());
        json.addProperty("sleep_not_possible", value.sleepNotPossible());
        return json;
    }

    // Blank messages become empty; longer ones are cut to 160 code points.
    private static String sanitizeMessage(String value) {
        // Null and whitespace-only input, such as three spaces, both become the empty string, so
        // the result is never null.
        if (value == null || value.isBlank()) {
            return "";
        }
        // Counting code points instead of chars keeps characters outside the Basic Multilingual
        // Plane from counting twice: 100 emoji have a length of 200 but only 100 code points.
        int codePoints = value.codePointCount(0, value.length());
        if (codePoints <= SleepWakeUpNotifierConfig.MAX_MESSAGE_LENGTH) {
            return value;
        }
        // offsetByCodePoints turns the code-point limit into a char index, so the cut never splits
        // a surrogate pair. With a limit of 160, a string of 170 emoji gives index 320 and keeps
        // the first 160 emoji.
        int endIndex = value.offsetByCodePoints(0, SleepWakeUpNotifierConfig.MAX_MESSAGE_LENGTH);
        return value.substring(0, endIndex);
    }

    @Override
    public SleepWakeUpNotifierConfigRoot inheritOverlappingServerSettings(SleepWakeUpNotifierConfigRoot value) {
        // Hands two client builders to inheritClientSettings. The first keeps the client's enabled
        // and inherit flags but takes the action-bar sleep status and the whole bed-message
        // section from the server, the only fields both scopes share. The second keeps the same
        // flags, turns the client action bar and bed messages off, and keeps the client's own
        // message texts.
        return inheritClientSettings(
                value,
                sanitized -> new SleepWakeUpNotifierConfigRoot.Client(
                        sanitized.client().enabled(),
                        sanitized.client().inheritServerSettings(),
                        new SleepWakeUpNotifierConfigRoot.ClientActionBar(
                                sanitized.server().actionBar().sleepStatusEnabled()
                        ),
                        new SleepWakeUpNotifierConfigRoot.ClientBedMessages(
                                sanitized.server().bedMessages().enabled(),
                                sanitized.server().bedMessages().messages()
                        )
                ),
                sanitized -> new SleepWakeUpNotifierConfigRoot.Client(
                        sanitized.client().enabled(),
                        sanitized.client().inheritServerSettings(),
                        new SleepWakeUpNotifierConfigRoot.ClientActionBar(false),
                        new SleepWakeUpNotifierConfigRoot.ClientBedMessages(
                                false,
                                sanitized.client().bedMessages().messages()
                        )
                )
        );
    }
}
