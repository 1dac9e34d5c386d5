package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for using a bed. The world's answer is handed in: whether someone lies in it already,
 * and what stands in the way of sleeping (null: nothing).
 */
public class BedBlock {
    public void useWithoutItem(Player player, boolean occupied, Player.BedSleepingProblem problem) {
        if (occupied) {
            player.sendOverlayMessage(Component.translatable("block.minecraft.bed.occupied"));
            return;
        }
        player.startSleepInBed(problem).ifLeft(sleepProblem -> {
            if (sleepProblem.getMessage() != null) {
                player.sendOverlayMessage(sleepProblem.getMessage());
            }
        });
    }
}
