package net.minecraft.world.clock;

/**
 * Stand-in for one of the game's world clocks: the ticks it has counted.
 */
public final class WorldClock {
    private long time;

    public long time() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
