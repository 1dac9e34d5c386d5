package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for a mod's metadata, read from its fabric.mod.json.
 */
public final class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public Version getVersion() {
        String version = json.get("version").getAsString();
        return () -> version;
    }

    public ContactInformation getContact() {
        JsonObject contact = json.getAsJsonObject("contact");
        return key -> Optional.ofNullable(contact).map(object -> object.get(key)).map(JsonElement::getAsString);
    }

    /**
     * The class names listed under the entrypoint key, in order.
     */
    public List<String> entrypoints(String key) {
        List<String> classNames = new ArrayList<>();
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(key)) {
            // Only string entries are read here; Fabric Loader also accepts entry objects that
            // give an adapter and a value.
            entrypoints.getAsJsonArray(key).forEach(entry -> classNames.add(entry.getAsString()));
        }
        return classNames;
    }
}
