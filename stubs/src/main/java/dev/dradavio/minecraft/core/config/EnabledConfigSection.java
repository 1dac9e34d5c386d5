package dev.dradavio.minecraft.core.config;

/**
 * Replacement of the core library's section with a master on/off switch.
 */
public interface EnabledConfigSection<S extends EnabledConfigSection<S>> {
    boolean enabled();

    S withEnabled(boolean enabled);
}
