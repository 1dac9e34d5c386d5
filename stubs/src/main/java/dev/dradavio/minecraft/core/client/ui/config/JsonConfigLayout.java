package dev.dradavio.minecraft.core.client.ui.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Replacement of the core library's config layout: the rows a config screen shows, in order.
 * Section titles and intros are text; settings are switches or text fields whose values are read
 * and written through callbacks.
 */
public final class JsonConfigLayout {
    private JsonConfigLayout() {
    }

    /**
     * A row of text; editable null for a section title.
     */
    record Text(Component text, Predicate<Screen> editable) {
    }

    public static class Builder<R> {
        final List<Object> rows = new ArrayList<>();

        public SectionBuilder<R> section(Component title) {
            rows.add(new Text(title, null));
            return new SectionBuilder<>(this);
        }
    }

    /**
     * The server part of the screen, built only where the mod has managed server sections.
     */
    public static final class ServerSectionsBuilder<R> extends Builder<R> {
    }

    public static final class SectionBuilder<R> {
        private final Builder<R> owner;

        SectionBuilder(Builder<R> owner) {
            this.owner = owner;
        }

        public SectionBuilder<R> intro(Component text, Predicate<Screen> editable) {
            owner.rows.add(new Text(text, editable));
            return this;
        }

        public SectionBuilder<R> booleanSetting(Consumer<Setting<Boolean>> configure) {
            return add(new Setting<>(false), configure);
        }

        public SectionBuilder<R> textField(Consumer<Setting<String>> configure) {
            return add(new Setting<>(true), configure);
        }

        public Builder<R> done() {
            return owner;
        }

        private <T> SectionBuilder<R> add(Setting<T> setting, Consumer<Setting<T>> configure) {
            configure.accept(setting);
            owner.rows.add(setting);
            return this;
        }
    }

    /**
     * One switch (Boolean) or text field (String). Text fields name their current value
     * currentValue; switches name it current.
     */
    public static final class Setting<T> {
        final boolean textField;
        Component label = Component.empty();
        Component tooltip = Component.empty();
        Predicate<Screen> editable = screen -> true;
        Function<Screen, T> current;
        Function<Screen, T> defaultValue;
        Function<Screen, T> savedValue;
        BiConsumer<Screen, T> setter;
        boolean rebuildOnChange;
        int hierarchyLevel;
        int maxLength = Integer.MAX_VALUE;

        Setting(boolean textField) {
            this.textField = textField;
        }

        public Setting<T> label(Component label) {
            this.label = label;
            return this;
        }

        public Setting<T> tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Setting<T> editable(Predicate<Screen> editable) {
            this.editable = editable;
            return this;
        }

        public Setting<T> current(Function<Screen, T> current) {
            this.current = current;
            return this;
        }

        public Setting<T> currentValue(Function<Screen, T> current) {
            return current(current);
        }

        public Setting<T> defaultValue(Function<Screen, T> defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Setting<T> savedValue(Function<Screen, T> savedValue) {
            this.savedValue = savedValue;
            return this;
        }

        public Setting<T> setter(BiConsumer<Screen, T> setter) {
            this.setter = setter;
            return this;
        }

        public Setting<T> rebuildOnChange(boolean rebuildOnChange) {
            this.rebuildOnChange = rebuildOnChange;
            return this;
        }

        public Setting<T> hierarchyLevel(int hierarchyLevel) {
            this.hierarchyLevel = hierarchyLevel;
            return this;
        }

        public Setting<T> maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }
    }
}
