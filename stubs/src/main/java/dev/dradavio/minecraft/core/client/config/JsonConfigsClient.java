package dev.dradavio.minecraft.core.client.config;

import dev.dradavio.minecraft.core.config.JsonConfigDocument;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Replacement of the core library's client side of the config sync: from joining a server this
 * game does not host until that server's section arrives, the mod's document is awaiting it; the
 * section is dropped on disconnect.
 */
public final class JsonConfigsClient {
    private JsonConfigsClient() {
    }

    public static void initializeForMod(String modId) {
        JsonConfigDocument<?> document = JsonConfigDocument.forMod(modId);
        ClientPlayNetworking.registerGlobalReceiver(document.payloadType(), (payload, context) ->
                context.client().execute(() -> document.receiveServerSection(payload.json()))
        );
        ClientPlayConnectionEvents.JOIN.register((handler, client) -> document.connected(!client.hasSingleplayerServer()));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> document.disconnected());
    }
}
