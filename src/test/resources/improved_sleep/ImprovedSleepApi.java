package dev.dradavio.improvedsleep.api;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Test fixture for Improved Sleep's API, compiled by the tests: one sleeper is enough, unless
 * -Dimprovedsleep.broken=true, when the status comes back null.
 */
public final class ImprovedSleepApi {
    private ImprovedSleepApi() {
    }

    public static Status sleepThresholdStatus(ServerLevel level, List<ServerPlayer> players) {
        return Boolean.getBoolean("improvedsleep.broken") ? null : new Status(true, 1);
    }

    public record Status(boolean sleepAllowed, int sleepersNeeded) {
    }
}
