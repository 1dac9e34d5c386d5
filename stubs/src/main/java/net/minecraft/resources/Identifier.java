package net.minecraft.resources;

/**
 * Stand-in for Minecraft's namespaced id, such as minecraft:overworld.
 */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
