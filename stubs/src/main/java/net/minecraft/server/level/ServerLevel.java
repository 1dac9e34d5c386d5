package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.clock.ClockTimeMarker;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Stand-in for a server level: its players, vanilla's sleep status and announcement, and the sleep
 * skip in its tick, each done as the game does it, plainly.
 */
public class ServerLevel extends Level {
    private static final int SLEEPING_LONG_ENOUGH_TICKS = 100;
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int activePlayers;
    private int sleepingPlayers;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public long getOverworldClockTime() {
        return server.clockManager().overworldClock().value().time();
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        updateSleepingPlayerList();
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        updateSleepingPlayerList();
    }

    public void tick(BooleanSupplier haveTime) {
        int needed = sleepersNeeded(getGameRules().getInt(GameRules.PLAYERS_SLEEPING_PERCENTAGE));
        if (count(Player::isSleeping) >= needed
                && count(player -> player.isSleeping() && player.getSleepTimer() >= SLEEPING_LONG_ENOUGH_TICKS) >= needed) {
            // The game's sleep skip also clears rain and thunder when the weather cycle rule is
            // on; this stub leaves weather out.
            ServerClockManager clockManager = server.clockManager();
            clockManager.moveToTimeMarker(clockManager.overworldClock(), ClockTimeMarker.WAKE_UP);
            wakeUpAllPlayers();
        }
        gameTime++;
        List.copyOf(players).forEach(ServerPlayer::tick);
    }

    /**
     * Called whenever a player starts or stops sleeping, joins or leaves; announces only a change
     * while someone sleeps or slept.
     */
    public void updateSleepingPlayerList() {
        // The game skips this update while the level has no players; here the counts are refreshed
        // for an empty level too, so an announcement may reach no one.
        int previousActive = activePlayers;
        int previousSleeping = sleepingPlayers;
        activePlayers = count(player -> true);
        sleepingPlayers = count(Player::isSleeping);
        if ((previousSleeping > 0 || sleepingPlayers > 0)
                && (previousActive != activePlayers || previousSleeping != sleepingPlayers)) {
            announceSleepStatus();
        }
    }

    public void announceSleepStatus() {
        int needed = sleepersNeeded(getGameRules().getInt(GameRules.PLAYERS_SLEEPING_PERCENTAGE));
        Component message = sleepingPlayers >= needed
                ? Component.translatable("sleep.skipping_night")
                : Component.translatable("sleep.players_sleeping", sleepingPlayers, needed);
        players.forEach(player -> player.sendOverlayMessage(message));
    }

    public void wakeUpAllPlayers() {
        sleepingPlayers = 0;
        players.stream().filter(Player::isSleeping).forEach(player -> player.stopSleepInBed(false));
    }

    private int sleepersNeeded(int percentage) {
        return Math.max(1, (int) Math.ceil(activePlayers * percentage / 100.0));
    }

    private int count(Predicate<ServerPlayer> filter) {
        return (int) players.stream().filter(player -> !player.isSpectator()).filter(filter).count();
    }
}
