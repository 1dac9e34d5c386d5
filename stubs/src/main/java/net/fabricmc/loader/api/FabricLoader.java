package net.fabricmc.loader.api;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric Loader: the mods are those whose fabric.mod.json is on the class path, the
 * config folder is under the run folder the launcher sets, and entrypoints are created by name.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("run");
    private Map<String, ModContainer> mods;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    public Set<String> getModIds() {
        return mods().keySet();
    }

    /**
     * Each entry here must name a class with a no-argument constructor, built anew on every call;
     * Fabric Loader also accepts field and method references and language adapters, and wraps
     * failures in EntrypointException.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods().values()) {
            for (String className : mod.getMetadata().entrypoints(key)) {
                try {
                    Class<?> entrypoint = Class.forName(className, true, FabricLoader.class.getClassLoader());
                    entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    Throwable cause = exception instanceof InvocationTargetException target ? target.getCause() : exception;
                    throw new IllegalStateException("Could not create entrypoint " + className, cause);
                }
            }
        }
        return entrypoints;
    }

    private synchronized Map<String, ModContainer> mods() {
        if (mods == null) {
            mods = new LinkedHashMap<>();
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        ModMetadata metadata = new ModMetadata(JsonParser.parseReader(reader).getAsJsonObject());
                        mods.putIfAbsent(metadata.getId(), new ModContainer(metadata));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return mods;
    }
}
