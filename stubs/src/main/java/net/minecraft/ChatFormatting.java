package net.minecraft;

/**
 * Stand-in for Minecraft's text colours; the console prints plain text, so only the name is kept.
 */
public enum ChatFormatting {
    YELLOW,
    GRAY
}
