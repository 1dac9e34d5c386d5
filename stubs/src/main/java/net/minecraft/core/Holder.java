package net.minecraft.core;

/**
 * Stand-in for Minecraft's registry holder: a reference to one registered value.
 */
public record Holder<T>(T value) {
}
