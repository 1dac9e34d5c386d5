package net.minecraft.resources;

/**
 * Stand-in for Minecraft's typed registry key; two keys with the same id are equal.
 */
public record ResourceKey<T>(Identifier location) {
    public static <T> ResourceKey<T> create(String namespace, String path) {
        return new ResourceKey<>(Identifier.fromNamespaceAndPath(namespace, path));
    }
}
