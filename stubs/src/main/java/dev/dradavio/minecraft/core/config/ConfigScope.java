package dev.dradavio.minecraft.core.config;

/**
 * Replacement of the core library's config scopes: this machine's client, or the server it governs.
 */
public enum ConfigScope {
    CLIENT,
    SERVER
}
