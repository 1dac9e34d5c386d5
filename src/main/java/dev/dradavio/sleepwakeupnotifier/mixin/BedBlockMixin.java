/*
 * Wraps two calls inside the bed's useWithoutItem on the server, so that when server bed messages
 * are enabled, bed problems go out through the mod's networking instead of the vanilla overlay.
 * One wrap replaces the consumer passed to Either.ifLeft. The other wraps sendOverlayMessage and
 * reports it as an occupied bed. Both keep the vanilla path for players that are not ServerPlayer
 * and when the setting is off.
 */
package dev.dradavio.sleepwakeupnotifier.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.datafixers.util.Either;

import dev.dradavio.sleepwakeupnotifier.networking.SleepWakeUpNotifierNetworking;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierLogic;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierMessages;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BedBlock.class)
public abstract class BedBlockMixin {
    /**
     * A new consumer is handed to the original ifLeft, so the Either value and its right side pass
     * through unchanged; only the handling of the left BedSleepingProblem changes.
     */
    @WrapOperation(
            method = "useWithoutItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/datafixers/util/Either;ifLeft(Ljava/util/function/Consumer;)Lcom/mojang/datafixers/util/Either;"
            )
    )
    private Either<Player.BedSleepingProblem, ?> dradavioSleepWakeUpNotifier$replaceBedProblemOverlay(
            Either<Player.BedSleepingProblem, ?> either,
            Consumer<Player.BedSleepingProblem> originalConsumer,
            Operation<Either<Player.BedSleepingProblem, ?>> original,
            @Local Player player
    ) {
        return original.call(either, (Consumer<Player.BedSleepingProblem>) problem -> {
            if (player instanceof ServerPlayer serverPlayer) {
                // Problems with no mapped type, and every problem while the setting is off, reach
                // the original consumer below.
                SleepWakeUpNotifierMessages.BedMessageType type = bedMessageType(problem);
                if (type != null && SleepWakeUpNotifierLogic.serverBedMessagesEnabled()) {
                    SleepWakeUpNotifierNetworking.sendBedMessage(serverPlayer, type);
                    // Returning here skips the original consumer, so the vanilla overlay is not
                    // shown as well.
                    return;
                }
            }

            originalConsumer.accept(problem);
        });
    }

    /**
     * With no ordinal given, every sendOverlayMessage call inside useWithoutItem is wrapped, and
     * each one is sent as OCCUPIED.
     */
    @WrapOperation(
            method = "useWithoutItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;sendOverlayMessage(Lnet/minecraft/network/chat/Component;)V"
            )
    )
    private void dradavioSleepWakeUpNotifier$replaceOccupiedOverlay(
            Player player,
            Component originalMessage,
            Operation<Void> original
    ) {
        if (player instanceof ServerPlayer serverPlayer && SleepWakeUpNotifierLogic.serverBedMessagesEnabled()) {
            SleepWakeUpNotifierNetworking.sendBedMessage(
                    serverPlayer,
                    SleepWakeUpNotifierMessages.BedMessageType.OCCUPIED,
                    message -> original.call(player, message)
            );
            return;
        }

        original.call(player, originalMessage);
    }

    /**
     * Maps only TOO_FAR_AWAY, OBSTRUCTED and NOT_SAFE; any other problem returns null, which
     * leaves it to vanilla handling.
     */
    private static SleepWakeUpNotifierMessages.BedMessageType bedMessageType(Player.BedSleepingProblem problem) {
        if (problem == Player.BedSleepingProblem.TOO_FAR_AWAY) {
            return SleepWakeUpNotifierMessages.BedMessageType.TOO_FAR_AWAY;
        }
        if (problem == Player.BedSleepingProblem.OBSTRUCTED) {
            return SleepWakeUpNotifierMessages.BedMessageType.OBSTRUCTED;
        }
        if (problem == Player.BedSleepingProblem.NOT_SAFE) {
            return SleepWakeUpNotifierMessages.BedMessageType.NOT_SAFE;
        }
        return null;
    }
}
