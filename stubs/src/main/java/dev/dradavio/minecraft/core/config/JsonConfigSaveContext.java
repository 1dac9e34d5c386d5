package dev.dradavio.minecraft.core.config;

import net.minecraft.server.MinecraftServer;

/**
 * Replacement of the core library's save context: what a save changed, and the running server.
 *
 * @param server the running server, null when none runs
 */
public record JsonConfigSaveContext<R>(boolean serverScopeChanged, MinecraftServer server) {
    public boolean hasLiveServer() {
        return server != null;
    }
}
