package net.minecraft.world.entity.player;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Unit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Stand-in for a Minecraft player: name, offline-mode UUID, sleeping state and sleep timer.
 */
public abstract class Player {
    private static final int MAX_SLEEP_TIMER = 100;
    private final String name;
    private final UUID uuid;
    private boolean sleeping;
    private boolean spectator;
    private int sleepTimer;

    protected Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public abstract Level level();

    /**
     * Shows the message on this player's action bar.
     */
    public abstract void sendOverlayMessage(Component message);

    public UUID getUUID() {
        return uuid;
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public int getSleepTimer() {
        return sleepTimer;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /**
     * The world says what stands in the way (null: nothing does); without a problem the player
     * lies down.
     */
    public Either<BedSleepingProblem, Unit> startSleepInBed(BedSleepingProblem problem) {
        if (problem != null) {
            return Either.left(problem);
        }
        sleeping = true;
        sleepTimer = 0;
        return Either.right(Unit.INSTANCE);
    }

    public void stopSleepInBed(boolean updateLevelList) {
        sleeping = false;
        sleepTimer = 0;
    }

    public void tick() {
        if (sleeping && sleepTimer < MAX_SLEEP_TIMER) {
            sleepTimer++;
        }
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE(null),
        NOT_POSSIBLE_NOW("block.minecraft.bed.no_sleep"),
        TOO_FAR_AWAY("block.minecraft.bed.too_far_away"),
        OBSTRUCTED("block.minecraft.bed.obstructed"),
        OTHER_PROBLEM(null),
        NOT_SAFE("block.minecraft.bed.not_safe");

        private final String messageKey;

        BedSleepingProblem(String messageKey) {
            this.messageKey = messageKey;
        }

        /**
         * Null for the problems the game shows no text for.
         */
        public Component getMessage() {
            return messageKey == null ? null : Component.translatable(messageKey);
        }
    }
}
