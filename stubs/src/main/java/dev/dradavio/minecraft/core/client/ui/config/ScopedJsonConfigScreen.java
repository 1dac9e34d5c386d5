package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.config.ConfigScope;
import dev.dradavio.minecraft.core.config.EnabledConfigSection;
import dev.dradavio.minecraft.core.config.InheritedClientConfigSection;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.config.ScopedJsonConfigRoot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Replacement of the core library's config screen: a header, the mod's description, the client
 * part (its master switch, the "inherit server settings" switch, the mod's client sections) and,
 * where the mod has them, the server part (its master switch and the mod's server sections).
 * Drafts are edited and only written on save. The server scope is editable where the local file
 * governs the server, read-only while the game is on a remote server. With no renderer here, the
 * screen is shown as text rows, and clicks and typing name a row.
 */
public abstract class ScopedJsonConfigScreen<
        R extends ScopedJsonConfigRoot<R, S, C>,
        S extends EnabledConfigSection<S>,
        C extends InheritedClientConfigSection<C>> extends Screen {
    private final JsonConfigDocument<R> document;
    private final Screen parent;
    private R localDraft;
    private List<Object> rows = List.of();
    private Set<String> serverKeys = Set.of();

    protected ScopedJsonConfigScreen(JsonConfigDocument<R> document, Screen parent, Component title) {
        super(title);
        this.document = document;
        this.parent = parent;
        this.localDraft = document.currentLocalValue();
    }

    protected abstract Component screenDescription();

    protected abstract Component headerTitleMain();

    protected abstract Component headerTitleSuffix();

    protected abstract boolean headerTitleClickable();

    protected abstract String headerTitleUrl();

    protected abstract int headerTitleLinkColor();

    protected abstract int headerTitleLinkHoverColor();

    protected abstract boolean hasManagedServerSettingsSections();

    protected abstract void buildCommonConfigLayout(JsonConfigLayout.Builder<R> builder);

    protected abstract void buildManagedServerConfigLayout(JsonConfigLayout.ServerSectionsBuilder<R> builder);

    @Override
    protected void init() {
        rebuild();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * Row 0 is the header title, row 1 the description; each row says its indent, label, value,
     * whether it is locked, changed since the last save or resettable to its default, and its
     * tooltip.
     */
    public List<String> rows() {
        List<String> lines = new ArrayList<>();
        for (Object row : rows) {
            lines.add(describe(row));
        }
        return lines;
    }

    public void click(int index) {
        if (index == 0) {
            String url = headerTitleUrl();
            if (headerTitleClickable() && !url.isEmpty()) {
                Util.getPlatform().openUri(url);
            }
            return;
        }
        JsonConfigLayout.Setting<?> setting = editableSetting(index);
        if (setting != null && !setting.textField) {
            @SuppressWarnings("unchecked")
            JsonConfigLayout.Setting<Boolean> toggle = (JsonConfigLayout.Setting<Boolean>) setting;
            change(toggle, !toggle.current.apply(this));
        }
    }

    /**
     * The text is cut to the field's maxLength code points.
     */
    public void type(int index, String text) {
        JsonConfigLayout.Setting<?> setting = editableSetting(index);
        if (setting != null && setting.textField) {
            @SuppressWarnings("unchecked")
            JsonConfigLayout.Setting<String> field = (JsonConfigLayout.Setting<String>) setting;
            int length = text.codePointCount(0, text.length());
            change(field, length <= field.maxLength ? text : text.substring(0, text.offsetByCodePoints(0, field.maxLength)));
        }
    }

    public void reset(int index) {
        JsonConfigLayout.Setting<?> setting = editableSetting(index);
        if (setting != null) {
            resetToDefault(setting);
        }
    }

    /**
     * Writes the client scope, and the server scope only where this game governs it.
     */
    public void save() {
        R value = scopeEditable(ConfigScope.SERVER) ? localDraft : localDraft.withServer(document.currentLocalValue().server());
        document.save(value);
        localDraft = document.currentLocalValue();
        rebuild();
    }

    protected JsonConfigDocument<R> document() {
        return document;
    }

    protected void updateLocal(UnaryOperator<R> operation) {
        localDraft = operation.apply(localDraft);
    }

    protected void updateServer(UnaryOperator<R> operation) {
        if (scopeEditable(ConfigScope.SERVER)) {
            localDraft = operation.apply(localDraft);
        }
    }

    protected R localDraft() {
        return localDraft;
    }

    /**
     * The local draft where this game governs the server; on a remote server, the local draft with
     * that server's saved section.
     */
    protected R serverDraft() {
        return scopeEditable(ConfigScope.SERVER) ? localDraft : localDraft.withServer(savedServerValue().server());
    }

    protected R savedServerValue() {
        return document.currentEffectiveValueForClient(false);
    }

    protected R displayedClientDraft() {
        return displayed(serverDraft());
    }

    protected R displayedSavedClientValue() {
        return displayed(savedServerValue());
    }

    protected R displayedDefaultClientValue() {
        return displayed(defaultValue());
    }

    protected R defaultValue() {
        return document.adapter().defaults();
    }

    protected boolean scopeEditable(ConfigScope scope) {
        return scope == ConfigScope.CLIENT || !document.connectedToRemoteServer();
    }

    /**
     * A client key is inherited while the client inherits server settings and the server part
     * has the same setting.
     */
    protected boolean clientSettingInheritedFromServer(String key) {
        return localDraft.client().inheritServerSettings()
                && serverKeys.contains(key.replace(ConfigEntryKeys.CLIENT, ConfigEntryKeys.SERVER));
    }

    protected Component configEntryText(String key) {
        return Component.translatable(key);
    }

    protected Component configEntryText(String key, String suffix) {
        return Component.translatable(key + suffix);
    }

    /**
     * What the client shows: with the inheritance applied once server settings are available.
     */
    private R displayed(R value) {
        return document.awaitingRemoteServerConfig() ? value : document.adapter().inheritOverlappingServerSettings(value);
    }

    private void rebuild() {
        JsonConfigLayout.Builder<R> client = new JsonConfigLayout.Builder<>();
        client.section(Component.literal("Client Settings"))
                .booleanSetting(setting -> setting
                        .label(Component.literal("Enabled"))
                        .current(screen -> localDraft.client().enabled())
                        .defaultValue(screen -> defaultValue().client().enabled())
                        .savedValue(screen -> document.currentLocalValue().client().enabled())
                        .setter((screen, value) -> updateLocal(root -> root.withClient(root.client().withEnabled(value))))
                        .rebuildOnChange(true))
                .booleanSetting(setting -> setting
                        .label(Component.literal("Inherit server settings"))
                        .editable(screen -> localDraft.client().enabled())
                        .current(screen -> localDraft.client().inheritServerSettings())
                        .defaultValue(screen -> defaultValue().client().inheritServerSettings())
                        .savedValue(screen -> document.currentLocalValue().client().inheritServerSettings())
                        .setter((screen, value) -> updateLocal(root -> root.withClient(root.client().withInheritServerSettings(value))))
                        .rebuildOnChange(true));
        buildCommonConfigLayout(client);

        List<Object> next = new ArrayList<>();
        next.add(new JsonConfigLayout.Text(headerTitleMain().copy().append(headerTitleSuffix()), null));
        next.add(new JsonConfigLayout.Text(screenDescription(), screen -> true));
        next.addAll(client.rows);
        Set<String> keys = new HashSet<>();
        if (hasManagedServerSettingsSections()) {
            JsonConfigLayout.ServerSectionsBuilder<R> server = new JsonConfigLayout.ServerSectionsBuilder<>();
            server.section(Component.literal("Server Settings"))
                    .booleanSetting(setting -> setting
                            .label(Component.literal("Enabled"))
                            .editable(screen -> scopeEditable(ConfigScope.SERVER))
                            .current(screen -> serverDraft().server().enabled())
                            .defaultValue(screen -> defaultValue().server().enabled())
                            .savedValue(screen -> savedServerValue().server().enabled())
                            .setter((screen, value) -> updateServer(root -> root.withServer(root.server().withEnabled(value))))
                            .rebuildOnChange(true));
            buildManagedServerConfigLayout(server);
            for (Object row : server.rows) {
                if (row instanceof JsonConfigLayout.Setting<?> setting && setting.label instanceof MutableComponent label && label.translationKey() != null) {
                    keys.add(label.translationKey());
                }
            }
            next.addAll(server.rows);
        }
        rows = next;
        serverKeys = keys;
    }

    private JsonConfigLayout.Setting<?> editableSetting(int index) {
        if (index > 0 && index < rows.size() && rows.get(index) instanceof JsonConfigLayout.Setting<?> setting && setting.editable.test(this)) {
            return setting;
        }
        return null;
    }

    private <T> void resetToDefault(JsonConfigLayout.Setting<T> setting) {
        change(setting, setting.defaultValue.apply(this));
    }

    private <T> void change(JsonConfigLayout.Setting<T> setting, T value) {
        setting.setter.accept(this, value);
        if (setting.rebuildOnChange) {
            rebuild();
        }
    }

    private String describe(Object row) {
        if (row == rows.get(0)) {
            String url = headerTitleUrl();
            String link = headerTitleClickable() && !url.isEmpty()
                    ? String.format(" <link %s, colour #%08X, hover #%08X>", url, headerTitleLinkColor(), headerTitleLinkHoverColor())
                    : "";
            return ((JsonConfigLayout.Text) row).text().getString() + link;
        }
        if (row instanceof JsonConfigLayout.Text text) {
            if (text.editable() == null) {
                return "== " + text.text().getString() + " ==";
            }
            return text.text().getString() + (text.editable().test(this) ? "" : " [locked]");
        }
        JsonConfigLayout.Setting<?> setting = (JsonConfigLayout.Setting<?>) row;
        Object current = setting.current.apply(this);
        StringBuilder line = new StringBuilder("  ".repeat(setting.hierarchyLevel))
                .append(setting.label.getString())
                .append(": ")
                .append(setting.textField ? "\"" + current + "\"" : Boolean.TRUE.equals(current) ? "ON" : "OFF");
        if (!setting.editable.test(this)) {
            line.append(" [locked]");
        }
        if (!Objects.equals(current, setting.savedValue.apply(this))) {
            line.append(" [changed]");
        }
        if (!Objects.equals(current, setting.defaultValue.apply(this))) {
            line.append(" [reset]");
        }
        String tooltip = setting.tooltip.getString();
        return tooltip.isEmpty() ? line.toString() : line.append(" - ").append(tooltip).toString();
    }
}
