package dev.dradavio.minecraft.core.brand;

import org.slf4j.Logger;

/**
 * Replacement of the core library's start-up line: one info line naming the mod and its version.
 */
public final class DradavioStartupLog {
    private DradavioStartupLog() {
    }

    public static void log(Logger logger, String modId, String modName, String version) {
        logger.info("{} ({}) v{} initialized", modName, modId, version);
    }
}
