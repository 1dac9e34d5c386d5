package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Unit;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the server's side of a player: its level, its connection, and the level updates
 * that sleeping and changing level cause.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private ServerLevel level;

    public ServerPlayer(String name, ServerLevel level) {
        super(name);
        this.level = level;
    }

    @Override
    public Level level() {
        return level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    @Override
    public void sendOverlayMessage(Component message) {
        connection.display(message, true);
    }

    public void sendSystemMessage(Component message) {
        connection.display(message, false);
    }

    /**
     * Beds only work in the overworld; elsewhere the game gives no text (it blows the bed up).
     */
    @Override
    public Either<BedSleepingProblem, Unit> startSleepInBed(BedSleepingProblem problem) {
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return Either.left(BedSleepingProblem.NOT_POSSIBLE_HERE);
        }
        // The game also sets the player's respawn point at the bed before checking the time of day
        // or nearby monsters; this stub keeps no respawn point.
        Either<BedSleepingProblem, Unit> result = super.startSleepInBed(problem);
        if (isSleeping()) {
            level.updateSleepingPlayerList();
        }
        return result;
    }

    @Override
    public void stopSleepInBed(boolean updateLevelList) {
        super.stopSleepInBed(updateLevelList);
        if (updateLevelList) {
            level.updateSleepingPlayerList();
        }
    }

    public void teleportTo(ServerLevel destination) {
        ServerLevel origin = level;
        if (isSleeping()) {
            stopSleepInBed(true);
        }
        origin.removePlayer(this);
        level = destination;
        connection.respawn(destination.dimension());
        destination.addPlayer(this);
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, destination);
    }
}
