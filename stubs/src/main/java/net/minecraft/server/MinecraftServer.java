package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's server: an overworld and a nether, their players, game rules and clock.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final ServerClockManager clockManager = new ServerClockManager();

    public MinecraftServer() {
        // Only an overworld and a nether are made here, unlike the game, whose server also loads
        // the End, so getLevel gives null for it.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public void tickServer(BooleanSupplier haveTime) {
        clockManager.tick();
        levels.values().forEach(level -> level.tick(haveTime));
    }
}
