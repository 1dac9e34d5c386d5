package dev.dradavio.minecraft.core;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Replacement of the core library's version lookup: a mod's version from the loader's metadata.
 */
public final class VersionInfo {
    private VersionInfo() {
    }

    public static String version(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }
}
