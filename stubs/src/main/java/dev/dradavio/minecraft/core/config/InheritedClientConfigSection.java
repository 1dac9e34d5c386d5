package dev.dradavio.minecraft.core.config;

/**
 * Replacement of the core library's client section, which may take the server's settings.
 */
public interface InheritedClientConfigSection<C extends InheritedClientConfigSection<C>> extends EnabledConfigSection<C> {
    boolean inheritServerSettings();

    C withInheritServerSettings(boolean inheritServerSettings);
}
