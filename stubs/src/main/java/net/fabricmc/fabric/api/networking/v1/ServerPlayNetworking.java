package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Fabric API's server networking. The stand-in network is a buffer: a payload is
 * encoded with its registered codec and decoded at this machine's game, the only client that has
 * the mod.
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /**
     * True only for a client that registered a receiver for the type.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.client() != null && ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection.client() != null) {
            transfer(payload, PayloadTypeRegistry.clientboundPlay().codec(payload.type()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void transfer(CustomPacketPayload payload, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, (T) payload);
        T received = codec.decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        ClientPlayNetworking.receive(received);
    }
}
