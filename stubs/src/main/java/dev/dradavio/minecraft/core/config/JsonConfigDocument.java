package dev.dradavio.minecraft.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Replacement of the core library's config document: one mod's config/MOD_ID.json, the server it
 * governs, and the remote server's section that this machine's game receives when it joins a
 * server it does not host.
 */
public final class JsonConfigDocument<R extends ScopedJsonConfigRoot<R, ?, ?>> {
    private static final Map<String, JsonConfigDocument<?>> DOCUMENTS = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final String modId;
    private final String modName;
    private final InheritedScopedJsonConfigAdapter<R, ?, ?> adapter;
    private final Consumer<JsonConfigSaveContext<R>> onSaved;
    private final CustomPacketPayload.Type<ServerSectionPayload> payloadType;
    private final StreamCodec<RegistryFriendlyByteBuf, ServerSectionPayload> payloadCodec;
    private Logger logger;
    private volatile R localValue;
    private volatile MinecraftServer liveServer;
    private volatile boolean connectedToRemoteServer;
    private volatile R remoteServerValue;

    public JsonConfigDocument(String modId, String modName, InheritedScopedJsonConfigAdapter<R, ?, ?> adapter, Consumer<JsonConfigSaveContext<R>> onSaved) {
        this.modId = modId;
        this.modName = modName;
        this.adapter = adapter;
        this.onSaved = onSaved;
        this.localValue = adapter.sanitize(adapter.defaults());
        this.payloadType = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(modId, "server_config"));
        this.payloadCodec = StreamCodec.ofMember(
                (payload, buffer) -> buffer.writeUtf(payload.json()),
                buffer -> new ServerSectionPayload(payloadType, buffer.readUtf())
        );
        DOCUMENTS.put(modId, this);
    }

    public static JsonConfigDocument<?> forMod(String modId) {
        JsonConfigDocument<?> document = DOCUMENTS.get(modId);
        if (document == null) {
            throw new IllegalStateException("No config document for " + modId);
        }
        return document;
    }

    /**
     * Loads the file (writing the defaults when there is none), tracks the running server and
     * sends its section to each joining player with the mod.
     */
    public void initialize(Logger logger) {
        this.logger = logger;
        localValue = load();
        PayloadTypeRegistry.clientboundPlay().register(payloadType, payloadCodec);
        ServerLifecycleEvents.SERVER_STARTED.register(server -> liveServer = server);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> liveServer = null);
        ServerPlayConnectionEvents.JOIN.register((handler, server) -> sendServerSection(handler.player));
    }

    public R currentLocalValue() {
        return localValue;
    }

    public InheritedScopedJsonConfigAdapter<R, ?, ?> adapter() {
        return adapter;
    }

    private Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(modId + ".json");
    }

    public boolean connectedToRemoteServer() {
        return connectedToRemoteServer;
    }

    public boolean awaitingRemoteServerConfig() {
        return connectedToRemoteServer && remoteServerValue == null;
    }

    public boolean hasRemoteServerConfig() {
        return remoteServerValue != null;
    }

    /**
     * The local value, with the remote server's section in place of the local one once it has
     * arrived, and with the client's inheritance applied when server settings are available.
     */
    public R currentEffectiveValueForClient(boolean serverSettingsAvailable) {
        R remote = remoteServerValue;
        R value = remote != null ? adapter.withServerOf(localValue, remote) : localValue;
        return serverSettingsAvailable ? adapter.inheritOverlappingServerSettings(value) : value;
    }

    /**
     * The mod's home page from its metadata; empty when it names none.
     */
    public String localDownloadUrl() {
        return FabricLoader.getInstance().getModContainer(modId)
                .flatMap(mod -> mod.getMetadata().getContact().get("homepage"))
                .orElse("");
    }

    /**
     * Writes the file; a changed server section goes to the players of the running server, and
     * onSaved is told what changed.
     */
    public void save(R value) {
        R previous = localValue;
        R saved = adapter.sanitize(value);
        write(saved);
        localValue = saved;
        boolean serverScopeChanged = !previous.server().equals(saved.server());
        MinecraftServer server = liveServer;
        if (serverScopeChanged && server != null) {
            server.getPlayerList().getPlayers().forEach(this::sendServerSection);
        }
        onSaved.accept(new JsonConfigSaveContext<>(serverScopeChanged, server));
    }

    public CustomPacketPayload.Type<ServerSectionPayload> payloadType() {
        return payloadType;
    }

    /**
     * This machine's game joined a world; remote is true for a server it does not host.
     */
    public void connected(boolean remote) {
        connectedToRemoteServer = remote;
        remoteServerValue = null;
    }

    public void disconnected() {
        connected(false);
    }

    /**
     * Only a remote server's section is kept: a hosted server's is the local file's already.
     */
    public void receiveServerSection(String json) {
        if (connectedToRemoteServer) {
            remoteServerValue = adapter.withServerSection(localValue, JsonParser.parseString(json).getAsJsonObject());
        }
    }

    private void sendServerSection(ServerPlayer player) {
        if (ServerPlayNetworking.canSend(player, payloadType)) {
            ServerPlayNetworking.send(player, new ServerSectionPayload(payloadType, GSON.toJson(adapter.encodeServerSection(localValue))));
        }
    }

    /**
     * An unreadable file is left as it is, and the defaults are used.
     */
    private R load() {
        Path file = path();
        if (Files.notExists(file)) {
            R defaults = adapter.sanitize(adapter.defaults());
            write(defaults);
            return defaults;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement json = JsonParser.parseReader(reader);
            return adapter.decode(json.isJsonObject() ? json.getAsJsonObject() : null);
        } catch (IOException | JsonParseException exception) {
            logger.warn("Could not read the {} config file {}; using the defaults", modName, file, exception);
            return adapter.sanitize(adapter.defaults());
        }
    }

    private void write(R value) {
        Path file = path();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(adapter.encode(value)) + System.lineSeparator());
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not write " + file, exception);
        }
    }

    /**
     * The core's own payload: a server's section of one mod's config, as JSON.
     */
    public record ServerSectionPayload(Type<ServerSectionPayload> payloadType, String json) implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return payloadType;
        }
    }
}
