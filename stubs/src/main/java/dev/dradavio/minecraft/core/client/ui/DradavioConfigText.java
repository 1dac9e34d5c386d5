package dev.dradavio.minecraft.core.client.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Replacement of the core library's shared config texts.
 */
public final class DradavioConfigText {
    private DradavioConfigText() {
    }

    public static Component actionBarSection() {
        return Component.literal("Action Bar");
    }

    public static Component tooltipWithDefaultValue(Component tooltip, Component defaultMessage) {
        return tooltip.copy()
                .append(Component.literal(" Default: ").withStyle(ChatFormatting.GRAY))
                .append(defaultMessage);
    }
}
