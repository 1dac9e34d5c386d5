package dev.dradavio.minecraft.core.client.ui.config;

/**
 * Replacement of the core library's config keys, such as
 * sleep_wake_up_notifier.config.client.action_bar.sleep_status_enabled: the translation key of a
 * setting's label, and of its tooltip with ".tooltip" added.
 */
public final class ConfigEntryKeys {
    static final String CLIENT = ".config.client.";
    static final String SERVER = ".config.server.";

    private ConfigEntryKeys() {
    }

    public static String client(String modId, String... parts) {
        return modId + CLIENT + String.join(".", parts);
    }

    public static String server(String modId, String... parts) {
        return modId + SERVER + String.join(".", parts);
    }
}
