package dev.dradavio.minecraft.core.vanilla;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

/**
 * Replacement of the core library's vanilla sleep rules: who counts, who sleeps, how many must,
 * and whether vanilla will skip to the morning.
 */
public final class VanillaSleepRules {
    private VanillaSleepRules() {
    }

    public static boolean isActivePlayer(ServerPlayer player) {
        return !player.isSpectator();
    }

    public static boolean isSleepingPlayer(ServerPlayer player) {
        return isActivePlayer(player) && player.isSleeping();
    }

    public static int activePlayers(List<ServerPlayer> players) {
        return (int) players.stream().filter(VanillaSleepRules::isActivePlayer).count();
    }

    public static int sleepingPlayers(List<ServerPlayer> players) {
        return (int) players.stream().filter(VanillaSleepRules::isSleepingPlayer).count();
    }

    /**
     * Vanilla's playersSleepingPercentage of the active players, rounded up, and at least 1.
     */
    public static int sleepersNeeded(ServerLevel level, int activePlayers) {
        int percentage = level.getGameRules().getInt(GameRules.PLAYERS_SLEEPING_PERCENTAGE);
        return Math.max(1, (int) Math.ceil(activePlayers * percentage / 100.0));
    }

    /**
     * True as soon as enough players are in bed, while they are still falling asleep: vanilla
     * skips once they have slept long enough.
     */
    public static boolean willAdvanceTime(ServerLevel level) {
        List<ServerPlayer> players = level.players();
        return sleepingPlayers(players) >= sleepersNeeded(level, activePlayers(players));
    }
}
