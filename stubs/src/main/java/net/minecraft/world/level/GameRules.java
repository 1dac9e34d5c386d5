package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game rules: the integer rules this world uses, with vanilla's defaults.
 */
public final class GameRules {
    public static final String PLAYERS_SLEEPING_PERCENTAGE = "playersSleepingPercentage";
    private final Map<String, Integer> values = new HashMap<>(Map.of(PLAYERS_SLEEPING_PERCENTAGE, 100));

    public int getInt(String rule) {
        return values.get(rule);
    }

    /**
     * Returns false for a rule the world does not have.
     */
    public boolean set(String rule, int value) {
        return values.replace(rule, value) != null;
    }
}
