package dev.dradavio.minecraft.core.vanilla;

/**
 * Replacement of the core library's day-cycle math: vanilla's 24000-tick day.
 */
public final class VanillaSleepMath {
    private static final long DAY_LENGTH = 24000L;
    /**
     * Vanilla lets players sleep from this time of day (clear weather) until NIGHT_END.
     */
    private static final long NIGHT_START = 12542L;
    private static final long NIGHT_END = 23460L;

    private VanillaSleepMath() {
    }

    public static boolean isDaytime(long clockTime) {
        long timeOfDay = Math.floorMod(clockTime, DAY_LENGTH);
        return timeOfDay < NIGHT_START || timeOfDay >= NIGHT_END;
    }

    /**
     * The day as vanilla's "time query day" gives it: 0 for the first day.
     */
    public static long dayNumber(long clockTime) {
        return Math.floorDiv(clockTime, DAY_LENGTH);
    }
}
