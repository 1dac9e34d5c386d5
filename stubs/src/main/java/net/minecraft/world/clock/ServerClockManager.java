package net.minecraft.world.clock;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the server's clocks: the overworld clock, ticked once a server tick, and the move to
 * a time marker that a sleep skip makes.
 */
public final class ServerClockManager {
    public static final long DAY_LENGTH = 24000L;
    private static final Map<ResourceKey<ClockTimeMarker>, ClockTimeMarker> MARKERS =
            Map.of(ClockTimeMarker.WAKE_UP, new ClockTimeMarker(0L));
    private final Holder<WorldClock> overworldClock = new Holder<>(new WorldClock());

    public Holder<WorldClock> overworldClock() {
        return overworldClock;
    }

    public void tick() {
        overworldClock.value().setTime(overworldClock.value().time() + 1);
    }

    /**
     * Moves the clock forward to the marker's next time of day, a whole day on when it is there
     * already, as the game's own sleep skip does.
     */
    public boolean moveToTimeMarker(Holder<WorldClock> clock, ResourceKey<ClockTimeMarker> markerKey) {
        ClockTimeMarker marker = MARKERS.get(markerKey);
        if (marker == null) {
            return false;
        }
        long time = clock.value().time();
        clock.value().setTime(time + DAY_LENGTH - Math.floorMod(time - marker.timeOfDay(), DAY_LENGTH));
        return true;
    }
}
