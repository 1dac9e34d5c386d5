package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Minecraft's language table: English only, loaded from the game's own
 * assets/minecraft/lang/en_us.json and each mod's assets/MOD_ID/lang/en_us.json.
 */
public final class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    private Language() {
        load("minecraft");
        FabricLoader.getInstance().getModIds().forEach(this::load);
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /**
     * An unknown key shows as itself, as in the game.
     */
    public String format(String key, Object... args) {
        String pattern = translations.getOrDefault(key, key);
        try {
            // String.format accepts any Java format specifier, while the game's own translation
            // parser accepts only %s, %n$s and %%, and shows the pattern as it stands for any
            // other.
            return String.format(pattern, args);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }

    private void load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
