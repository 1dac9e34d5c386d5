package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonObject;

import java.util.function.Function;

/**
 * Replacement of the core library's config adapter. A mod says how each section is decoded,
 * encoded and sanitized; this class does it for a whole root (a "server" and a "client" object in
 * one JSON file) and for the server section alone, which is what a server sends its players.
 */
public abstract class InheritedScopedJsonConfigAdapter<
        R extends ScopedJsonConfigRoot<R, S, C>,
        S extends EnabledConfigSection<S>,
        C extends InheritedClientConfigSection<C>> {

    public abstract R defaults();

    protected abstract S sanitizeServer(S value, S defaults);

    protected abstract C sanitizeClient(C value, C defaults);

    protected abstract S decodeServer(JsonObject json, S defaults);

    protected abstract C decodeClient(JsonObject json, C defaults);

    protected abstract JsonObject encodeServer(S value);

    protected abstract JsonObject encodeClient(C value);

    /**
     * The root as the client uses it: the client fields that the server section also has follow
     * the server while the client inherits its settings.
     */
    public abstract R inheritOverlappingServerSettings(R value);

    /**
     * Sanitizes value; a client that does not inherit keeps its own section, otherwise it gets
     * whenServerEnabled's section while the server section is on and whenServerDisabled's while it
     * is off.
     */
    protected R inheritClientSettings(R value, Function<R, C> whenServerEnabled, Function<R, C> whenServerDisabled) {
        R sanitized = sanitize(value);
        if (!sanitized.client().inheritServerSettings()) {
            return sanitized;
        }
        Function<R, C> inherited = sanitized.server().enabled() ? whenServerEnabled : whenServerDisabled;
        return sanitized.withClient(inherited.apply(sanitized));
    }

    public R sanitize(R value) {
        R defaults = defaults();
        R source = value != null ? value : defaults;
        return defaults
                .withServer(sanitizeServer(source.server(), defaults.server()))
                .withClient(sanitizeClient(source.client(), defaults.client()));
    }

    /**
     * A null object or a missing section decodes as the defaults.
     */
    public R decode(JsonObject json) {
        R defaults = defaults();
        return sanitize(defaults
                .withServer(decodeServer(JsonConfigUtil.object(json, "server"), defaults.server()))
                .withClient(decodeClient(JsonConfigUtil.object(json, "client"), defaults.client())));
    }

    public JsonObject encode(R value) {
        JsonObject json = new JsonObject();
        json.add("server", encodeServer(value.server()));
        json.add("client", encodeClient(value.client()));
        return json;
    }

    public JsonObject encodeServerSection(R value) {
        return encodeServer(value.server());
    }

    public R withServerSection(R value, JsonObject serverJson) {
        return sanitize(value.withServer(decodeServer(serverJson, defaults().server())));
    }

    public R withServerOf(R value, R source) {
        return value.withServer(source.server());
    }
}
