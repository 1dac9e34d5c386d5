package net.minecraft.world.clock;

import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for a named time of day on a world clock; the game wakes sleepers at WAKE_UP.
 */
public record ClockTimeMarker(long timeOfDay) {
    public static final ResourceKey<ClockTimeMarker> WAKE_UP = ResourceKey.create("minecraft", "wake_up");
}
