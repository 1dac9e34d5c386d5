/*
 * Builds the mod's settings screen on a scoped JSON config screen, with a common client block
 * (action bar, bed messages) and a managed server block (day-start broadcasts, action bar, bed
 * messages). Each row is a builder chain whose lambdas read the draft, default and saved values
 * through small accessor methods. Its setter hands a root-rewriting function to updateLocal for
 * client rows or updateServer for server rows. The config records are never mutated: the with...
 * helpers rebuild a record, copying every sibling field and swapping in the changed one. Rows that
 * depend on a toggle are added only while that toggle is on in the draft, so those toggles request
 * a layout rebuild when changed.
 */
package dev.dradavio.sleepwakeupnotifier.client;

import dev.dradavio.minecraft.core.VersionInfo;
import dev.dradavio.minecraft.core.client.ui.DradavioConfigText;
import dev.dradavio.minecraft.core.client.ui.config.ConfigEntryKeys;
import dev.dradavio.minecraft.core.client.ui.config.JsonConfigLayout;
import dev.dradavio.minecraft.core.client.ui.config.ScopedJsonConfigScreen;
import dev.dradavio.minecraft.core.config.ConfigScope;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfig;
import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfigRoot;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierMessages;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The three type arguments name the root config record and its Server and Client nested types,
 * which are the record types the private accessors below unwrap from the base screen's drafts.
 */
public final class SleepWakeUpNotifierConfigScreen extends ScopedJsonConfigScreen<
        SleepWakeUpNotifierConfigRoot,
        SleepWakeUpNotifierConfigRoot.Server,
        SleepWakeUpNotifierConfigRoot.Client> {
    /**
     * Translation key for the screen description; Component.translatable keeps only the key, so
     * the text is looked up in the active language when the component is rendered.
     */
    private static final String MOD_DESCRIPTION_KEY = "modmenu.descriptionTranslation.sleep_wake_up_notifier";

    public SleepWakeUpNotifierConfigScreen(Screen parent) {
        // CONFIG is the config handle whose drafts, saved values and defaults the accessors below
        // read through the base class; the title is a literal, so it is not translated.
        super(SleepWakeUpNotifierConfig.CONFIG, parent, Component.literal("Sleep Wake-Up Notifier"));
    }

    @Override
    protected Component screenDescription() {
        return Component.translatable(MOD_DESCRIPTION_KEY);
    }

    @Override
    protected Component headerTitleMain() {
        return Component.literal("Sleep Wake-Up Notifier");
    }

    @Override
    protected Component headerTitleSuffix() {
        // Builds the gray version tag placed after the main title, e.g. a version string of 1.4.2
        // gives the text " v1.4.2"; the leading space separates it from the title.
        return Component.literal(" v" + VersionInfo.version("sleep_wake_up_notifier")).withStyle(ChatFormatting.GRAY);
    }

    /**
     * Makes the header title act as a link; headerTitleUrl supplies its target.
     */
    @Override
    protected boolean headerTitleClickable() {
        return true;
    }

    @Override
    protected String headerTitleUrl() {
        // The link target comes from the config document rather than a fixed constant.
        return document().localDownloadUrl();
    }

    /**
     * 0xFFFFFFFF is fully opaque white in ARGB form; the hover colour below is the same value, so
     * the link keeps one colour when hovered.
     */
    @Override
    protected int headerTitleLinkColor() {
        return 0xFFFFFFFF;
    }

    @Override
    protected int headerTitleLinkHoverColor() {
        return 0xFFFFFFFF;
    }

    /**
     * Returning true means there are managed server sections, which buildManagedServerConfigLayout
     * fills in.
     */
    @Override
    protected boolean hasManagedServerSettingsSections() {
        return true;
    }

    @Override
    protected void buildCommonConfigLayout(JsonConfigLayout.Builder<SleepWakeUpNotifierConfigRoot> builder) {
        // Sections appear in the order they are added, so the action bar comes before the bed
        // messages in the client block.
        addClientActionBarSection(builder);
        addClientBedMessagesSection(builder);
    }

    @Override
    protected void buildManagedServerConfigLayout(JsonConfigLayout.ServerSectionsBuilder<SleepWakeUpNotifierConfigRoot> builder) {
        // Server sections are added in this order: day-start broadcasts, then action bar, then bed
        // messages.
        addServerMorningMessagesSection(builder);
        addServerActionBarSection(builder);
        addServerBedMessagesSection(builder);
    }

    /**
     * The client action bar holds a single flag, so its setter builds a fresh ClientActionBar from
     * the new value and ignores the old record. The intro's visibility lambda always returns true
     * here, while the server intros depend on serverSectionEditable.
     */
    private void addClientActionBarSection(JsonConfigLayout.Builder<SleepWakeUpNotifierConfigRoot> builder) {
        builder.section(DradavioConfigText.actionBarSection())
                .intro(Component.translatable("sleep_wake_up_notifier.config.section.action_bar.description"), screen -> true)
                .booleanSetting(setting -> setting
                        .label(configEntryText(clientActionBarKey("sleep_status_enabled")))
                        .tooltip(configEntryText(clientActionBarKey("sleep_status_enabled"), ".tooltip"))
                        .editable(screen -> clientSectionEditable(clientActionBarKey("sleep_status_enabled")))
                        .current(screen -> clientConfig().actionBar().sleepStatusEnabled())
                        .defaultValue(screen -> defaultClient().actionBar().sleepStatusEnabled())
                        .savedValue(screen -> savedClient().actionBar().sleepStatusEnabled())
                        .setter((screen, value) -> updateLocal(
                                root -> withClientActionBar(root, ignored -> new SleepWakeUpNotifierConfigRoot.ClientActionBar(value))
                        ))
                )
                .done();
    }

    private void addClientBedMessagesSection(JsonConfigLayout.Builder<SleepWakeUpNotifierConfigRoot> builder) {
        // The builder is kept in a local so extra fields can be attached between creating the
        // section and calling done(), which must come last.
        JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section = builder.section(
                        Component.translatable("sleep_wake_up_notifier.config.section.bed_messages")
                )
                .intro(Component.translatable("sleep_wake_up_notifier.config.section.bed_messages.description"), screen -> true);

        // Turning bed messages on or off keeps the five stored messages as they are; only the
        // enabled flag is replaced. The rebuild is needed because the message fields below are
        // added only when the layout is built.
        section.booleanSetting(setting -> setting
                .label(configEntryText(clientBedMessagesKey("enabled")))
                .tooltip(configEntryText(clientBedMessagesKey("enabled"), ".tooltip"))
                .editable(screen -> clientSectionEditable(clientBedMessagesKey("enabled")))
                .current(screen -> clientConfig().bedMessages().enabled())
                .defaultValue(screen -> defaultClient().bedMessages().enabled())
                .savedValue(screen -> savedClient().bedMessages().enabled())
                .setter((screen, value) -> updateLocal(
                        root -> withClientBedMessages(root, bedMessages -> new SleepWakeUpNotifierConfigRoot.ClientBedMessages(value, bedMessages.messages()))
                ))
                .rebuildOnChange(true)
        );

        // Adds the message rows only if the displayed draft has bed messages enabled at build
        // time.
        addClientBedMessageFields(section);
        section.done();
    }

    /**
     * When bed messages are disabled in the displayed client draft, nothing is added and the
     * section holds just its intro and toggle.
     */
    private void addClientBedMessageFields(JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section) {
        if (!clientConfig().bedMessages().enabled()) {
            return;
        }

        // The key suffixes match the enum names except the last one, where NOT_POSSIBLE maps to
        // sleep_not_possible; changing a suffix changes the label, tooltip and inheritance keys
        // together.
        addClientBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.TOO_FAR_AWAY, "too_far_away");
        addClientBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.OBSTRUCTED, "obstructed");
        addClientBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.OCCUPIED, "occupied");
        addClientBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.NOT_SAFE, "not_safe");
        addClientBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.NOT_POSSIBLE, "sleep_not_possible");
    }

    /**
     * Section for the broadcasts sent when a new day starts: one master toggle plus three content
     * flags that appear only while the master toggle is on.
     */
    private void addServerMorningMessagesSection(JsonConfigLayout.ServerSectionsBuilder<SleepWakeUpNotifierConfigRoot> builder) {
        JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section = builder.section(
                        Component.translatable("sleep_wake_up_notifier.config.section.day_start_broadcasts")
                )
                .intro(Component.translatable("sleep_wake_up_notifier.config.section.day_start_broadcasts.description"), screen -> serverSectionEditable());

        // The setter rebuilds DayStartMessages with the new enabled value in the first position
        // and copies the other three flags. The constructor is positional, so argument order must
        // stay in step with the record.
        section.booleanSetting(setting -> setting
                .label(configEntryText(serverDayStartBroadcastsKey("enabled")))
                .tooltip(configEntryText(serverDayStartBroadcastsKey("enabled"), ".tooltip"))
                .editable(screen -> serverSectionEditable())
                .current(screen -> serverConfig().dayStartMessages().enabled())
                .defaultValue(screen -> defaultServer().dayStartMessages().enabled())
                .savedValue(screen -> savedServer().dayStartMessages().enabled())
                .setter((screen, value) -> updateServer(
                        root -> withServerDayStartMessages(root, messages -> new SleepWakeUpNotifierConfigRoot.DayStartMessages(
                                value,
                                messages.includeDayNumber(),
                                messages.includePlayersSleptCount(),
                                messages.includeNobodySleptAlert()
                        ))
                ))
                .rebuildOnChange(true)
        );

        // Read from the server draft at build time; together with rebuildOnChange on the toggle
        // above, this makes the three sub-options appear and disappear with the master toggle.
        if (serverConfig().dayStartMessages().enabled()) {
            // Hierarchy level 1 marks these rows as children of the master toggle; they have no
            // rebuildOnChange because no rows depend on them.
            section.booleanSetting(setting -> setting
                    .label(configEntryText(serverDayStartBroadcastsKey("include_day_number")))
                    .tooltip(configEntryText(serverDayStartBroadcastsKey("include_day_number"), ".tooltip"))
                    .editable(screen -> serverSectionEditable())
                    .current(screen -> serverConfig().dayStartMessages().includeDayNumber())
                    .defaultValue(screen -> defaultServer().dayStartMessages().includeDayNumber())
                    .savedValue(screen -> savedServer().dayStartMessages().includeDayNumber())
                    .setter((screen, value) -> updateServer(
                            root -> withServerDayStartMessages(root, messages -> new SleepWakeUpNotifierConfigRoot.DayStartMessages(
                                    messages.enabled(),
                                    value,
                                    messages.includePlayersSleptCount(),
                                    messages.includeNobodySleptAlert()
                            ))
                    ))
                    .hierarchyLevel(1)
            );
            // Same pattern as the row above; here the new value goes into the third constructor
            // slot, the players-slept count.
            section.booleanSetting(setting -> setting
                    .label(configEntryText(serverDayStartBroadcastsKey("include_players_slept_count")))
                    .tooltip(configEntryText(serverDayStartBroadcastsKey("include_players_slept_count"), ".tooltip"))
                    .editable(screen -> serverSectionEditable())
                    .current(screen -> serverConfig().dayStartMessages().includePlayersSleptCount())
                    .defaultValue(screen -> defaultServer().dayStartMessages().includePlayersSleptCount())
                    .savedValue(screen -> savedServer().dayStartMessages().includePlayersSleptCount())
                    .setter((screen, value) -> updateServer(
                            root -> withServerDayStartMessages(root, messages -> new SleepWakeUpNotifierConfigRoot.DayStartMessages(
                                    messages.enabled(),
                                    messages.includeDayNumber(),
                                    value,
                                    messages.includeNobodySleptAlert()
                            ))
                    ))
                    .hierarchyLevel(1)
            );
            // The new value goes into the last slot; the enabled flag and the other two flags are
            // copied from the current record.
            section.booleanSetting(setting -> setting
                    .label(configEntryText(serverDayStartBroadcastsKey("include_nobody_slept_alert")))
                    .tooltip(configEntryText(serverDayStartBroadcastsKey("include_nobody_slept_alert"), ".tooltip"))
                    .editable(screen -> serverSectionEditable())
                    .current(screen -> serverConfig().dayStartMessages().includeNobodySleptAlert())
                    .defaultValue(screen -> defaultServer().dayStartMessages().includeNobodySleptAlert())
                    .savedValue(screen -> savedServer().dayStartMessages().includeNobodySleptAlert())
                    .setter((screen, value) -> updateServer(
                            root -> withServerDayStartMessages(root, messages -> new SleepWakeUpNotifierConfigRoot.DayStartMessages(
                                    messages.enabled(),
                                    messages.includeDayNumber(),
                                    messages.includePlayersSleptCount(),
                                    value
                            ))
                    ))
                    .hierarchyLevel(1)
            );
        }

        section.done();
    }

    /**
     * Server action bar section with a three-level tree: the status toggle, its two children and,
     * under the ready toggle, the vanilla-message choice.
     */
    private void addServerActionBarSection(JsonConfigLayout.ServerSectionsBuilder<SleepWakeUpNotifierConfigRoot> builder) {
        JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section = builder.section(DradavioConfigText.actionBarSection())
                .intro(Component.translatable("sleep_wake_up_notifier.config.section.action_bar.description"), screen -> serverSectionEditable());

        // Replaces the first of the four ServerActionBar fields and copies the other three; the
        // rebuild adds or removes the child rows below.
        section.booleanSetting(setting -> setting
                .label(configEntryText(serverActionBarKey("sleep_status_enabled")))
                .tooltip(configEntryText(serverActionBarKey("sleep_status_enabled"), ".tooltip"))
                .editable(screen -> serverSectionEditable())
                .current(screen -> serverConfig().actionBar().sleepStatusEnabled())
                .defaultValue(screen -> defaultServer().actionBar().sleepStatusEnabled())
                .savedValue(screen -> savedServer().actionBar().sleepStatusEnabled())
                .setter((screen, value) -> updateServer(
                        root -> withServerActionBar(root, actionBar -> new SleepWakeUpNotifierConfigRoot.ServerActionBar(
                                value,
                                actionBar.duringSleepProgressEnabled(),
                                actionBar.onSleepReadyEnabled(),
                                actionBar.onSleepReadyUseVanillaMessage()
                        ))
                ))
                .rebuildOnChange(true)
        );

        // Children are added only while the sleep status flag is on in the server draft.
        if (serverConfig().actionBar().sleepStatusEnabled()) {
            section.booleanSetting(setting -> setting
                    .label(configEntryText(serverActionBarKey("during_sleep_progress_enabled")))
                    .tooltip(configEntryText(serverActionBarKey("during_sleep_progress_enabled"), ".tooltip"))
                    .editable(screen -> serverSectionEditable())
                    .current(screen -> serverConfig().actionBar().duringSleepProgressEnabled())
                    .defaultValue(screen -> defaultServer().actionBar().duringSleepProgressEnabled())
                    .savedValue(screen -> savedServer().actionBar().duringSleepProgressEnabled())
                    .setter((screen, value) -> updateServer(
                            root -> withServerActionBar(root, actionBar -> new SleepWakeUpNotifierConfigRoot.ServerActionBar(
                                    actionBar.sleepStatusEnabled(),
                                    value,
                                    actionBar.onSleepReadyEnabled(),
                                    actionBar.onSleepReadyUseVanillaMessage()
                            ))
                    ))
                    .hierarchyLevel(1)
            );

            // This row also asks for a rebuild, because the vanilla-message row beneath it is
            // added only while this flag is on.
            section.booleanSetting(setting -> setting
                    .label(configEntryText(serverActionBarKey("on_sleep_ready_enabled")))
                    .tooltip(configEntryText(serverActionBarKey("on_sleep_ready_enabled"), ".tooltip"))
                    .editable(screen -> serverSectionEditable())
                    .current(screen -> serverConfig().actionBar().onSleepReadyEnabled())
                    .defaultValue(screen -> defaultServer().actionBar().onSleepReadyEnabled())
                    .savedValue(screen -> savedServer().actionBar().onSleepReadyEnabled())
                    .setter((screen, value) -> updateServer(
                            root -> withServerActionBar(root, actionBar -> new SleepWakeUpNotifierConfigRoot.ServerActionBar(
                                    actionBar.sleepStatusEnabled(),
                                    actionBar.duringSleepProgressEnabled(),
                                    value,
                                    actionBar.onSleepReadyUseVanillaMessage()
                            ))
                    ))
                    .rebuildOnChange(true)
                    .hierarchyLevel(1)
            );

            // The innermost option, shown only while both the status flag and the on-ready flag
            // are on; level 2 nests it under the on-ready row.
            if (serverConfig().actionBar().onSleepReadyEnabled()) {
                section.booleanSetting(setting -> setting
                        .label(configEntryText(serverActionBarKey("on_sleep_ready_use_vanilla_message")))
                        .tooltip(configEntryText(serverActionBarKey("on_sleep_ready_use_vanilla_message"), ".tooltip"))
                        .editable(screen -> serverSectionEditable())
                        .current(screen -> serverConfig().actionBar().onSleepReadyUseVanillaMessage())
                        .defaultValue(screen -> defaultServer().actionBar().onSleepReadyUseVanillaMessage())
                        .savedValue(screen -> savedServer().actionBar().onSleepReadyUseVanillaMessage())
                        .setter((screen, value) -> updateServer(
                                root -> withServerActionBar(root, actionBar -> new SleepWakeUpNotifierConfigRoot.ServerActionBar(
                                        actionBar.sleepStatusEnabled(),
                                        actionBar.duringSleepProgressEnabled(),
                                        actionBar.onSleepReadyEnabled(),
                                        value
                                ))
                        ))
                        .hierarchyLevel(2)
                );
            }
        }

        // Must run after all conditional rows, so that rows added in any branch are part of the
        // finished section.
        section.done();
    }

    /**
     * Mirrors the client bed messages section but writes through updateServer, and its rows are
     * editable according to the server rules.
     */
    private void addServerBedMessagesSection(JsonConfigLayout.ServerSectionsBuilder<SleepWakeUpNotifierConfigRoot> builder) {
        JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section = builder.section(
                        Component.translatable("sleep_wake_up_notifier.config.section.bed_messages")
                )
                .intro(Component.translatable("sleep_wake_up_notifier.config.section.bed_messages.description"), screen -> serverSectionEditable());

        // Keeps the current five messages and replaces only the enabled flag; the rebuild shows or
        // hides the text fields.
        section.booleanSetting(setting -> setting
                .label(configEntryText(serverBedMessagesKey("enabled")))
                .tooltip(configEntryText(serverBedMessagesKey("enabled"), ".tooltip"))
                .editable(screen -> serverSectionEditable())
                .current(screen -> serverConfig().bedMessages().enabled())
                .defaultValue(screen -> defaultServer().bedMessages().enabled())
                .savedValue(screen -> savedServer().bedMessages().enabled())
                .setter((screen, value) -> updateServer(
                        root -> withServerBedMessages(root, bedMessages -> new SleepWakeUpNotifierConfigRoot.ServerBedMessages(value, bedMessages.messages()))
                ))
                .rebuildOnChange(true)
        );

        // Adds the text fields only if the server draft has bed messages enabled.
        addServerBedMessageFields(section);
        section.done();
    }

    /**
     * Returns early with nothing added when server bed messages are disabled in the draft.
     */
    private void addServerBedMessageFields(JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section) {
        if (!serverConfig().bedMessages().enabled()) {
            return;
        }

        addServerBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.TOO_FAR_AWAY, "too_far_away");
        addServerBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.OBSTRUCTED, "obstructed");
        addServerBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.OCCUPIED, "occupied");
        addServerBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.NOT_SAFE, "not_safe");
        addServerBedMessageField(section, SleepWakeUpNotifierMessages.BedMessageType.NOT_POSSIBLE, "sleep_not_possible");
    }

    /**
     * Adds one editable text row for one bed message type in the client config.
     */
    private void addClientBedMessageField(
            JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section,
            SleepWakeUpNotifierMessages.BedMessageType type,
            String keySuffix
    ) {
        // One key serves the label, the tooltip (the same key with ".tooltip" appended) and the
        // per-setting inheritance check in clientSectionEditable.
        String key = clientBedMessageKey(keySuffix);

        // The tooltip shows the type's built-in default message next to the translated text. Input
        // is capped at MAX_MESSAGE_LENGTH characters, and the setter changes only the matching
        // slot of the messages record.
        section.textField(setting -> setting
                .label(configEntryText(key))
                .tooltip(DradavioConfigText.tooltipWithDefaultValue(configEntryText(key, ".tooltip"), type.defaultMessage()))
                .editable(screen -> clientSectionEditable(key))
                .maxLength(SleepWakeUpNotifierConfig.MAX_MESSAGE_LENGTH)
                .currentValue(screen -> clientBedMessageValue(type))
                .defaultValue(screen -> defaultClientBedMessageValue(type))
                .savedValue(screen -> savedClientBedMessageValue(type))
                .setter((screen, value) -> updateLocal(root -> withClientBedMessage(root, type, value)))
                .hierarchyLevel(1)
        );
    }

    /**
     * Server counterpart of addClientBedMessageField, reading and writing the server draft.
     */
    private void addServerBedMessageField(
            JsonConfigLayout.SectionBuilder<SleepWakeUpNotifierConfigRoot> section,
            SleepWakeUpNotifierMessages.BedMessageType type,
            String keySuffix
    ) {
        String key = serverBedMessageKey(keySuffix);

        // Editability does not take the key here: server rows depend only on scope editability and
        // the server enabled flag, with no per-setting inheritance check.
        section.textField(setting -> setting
                .label(configEntryText(key))
                .tooltip(DradavioConfigText.tooltipWithDefaultValue(configEntryText(key, ".tooltip"), type.defaultMessage()))
                .editable(screen -> serverSectionEditable())
                .maxLength(SleepWakeUpNotifierConfig.MAX_MESSAGE_LENGTH)
                .currentValue(screen -> serverBedMessageValue(type))
                .defaultValue(screen -> defaultServerBedMessageValue(type))
                .savedValue(screen -> savedServerBedMessageValue(type))
                .setter((screen, value) -> updateServer(root -> withServerBedMessage(root, type, value)))
                .hierarchyLevel(1)
        );
    }

    /**
     * Current client values come from the displayed client draft, so rows read the same client
     * values that are shown to the user.
     */
    private SleepWakeUpNotifierConfigRoot.Client clientConfig() {
        return displayedClientDraft().client();
    }

    /**
     * Current server values come from the server draft, which updateServer rewrites.
     */
    private SleepWakeUpNotifierConfigRoot.Server serverConfig() {
        return serverDraft().server();
    }

    /**
     * Saved client values also come through the displayed accessor, so the saved value matches the
     * draft the rows show.
     */
    private SleepWakeUpNotifierConfigRoot.Client savedClient() {
        return displayedSavedClientValue().client();
    }

    private SleepWakeUpNotifierConfigRoot.Server savedServer() {
        return savedServerValue().server();
    }

    /**
     * Defaults follow the same displayed client source as the draft and saved values.
     */
    private SleepWakeUpNotifierConfigRoot.Client defaultClient() {
        return displayedDefaultClientValue().client();
    }

    /**
     * Server defaults come straight from the root default value.
     */
    private SleepWakeUpNotifierConfigRoot.Server defaultServer() {
        return defaultValue().server();
    }

    /**
     * A client row can be edited only when all three hold: the client scope is editable, the
     * client block is enabled in localDraft(), and the row's key is not inherited from the server.
     * For example, an editable scope with the client enabled still locks any row whose key is
     * inherited.
     */
    private boolean clientSectionEditable(String rawPropertyKey) {
        return scopeEditable(ConfigScope.CLIENT)
                && localDraft().client().enabled()
                && !clientSettingInheritedFromServer(rawPropertyKey);
    }

    /**
     * Both the scope check and the server block's enabled flag in the draft must hold; this single
     * rule covers every server row and intro.
     */
    private boolean serverSectionEditable() {
        return scopeEditable(ConfigScope.SERVER) && serverConfig().enabled();
    }

    /**
     * Key helpers build entry keys from fixed path parts plus the setting name; the label, tooltip
     * and inheritance check all derive from the returned string.
     */
    private static String clientActionBarKey(String setting) {
        return ConfigEntryKeys.client("sleep_wake_up_notifier", "action_bar", setting);
    }

    private static String clientBedMessagesKey(String setting) {
        return ConfigEntryKeys.client("sleep_wake_up_notifier", "bed_messages", setting);
    }

    /**
     * The day-start keys use the path broadcasts, on_day_start, so they differ in shape from the
     * section's own title key.
     */
    private static String serverDayStartBroadcastsKey(String setting) {
        return ConfigEntryKeys.server("sleep_wake_up_notifier", "broadcasts", "on_day_start", setting);
    }

    private static String serverActionBarKey(String setting) {
        return ConfigEntryKeys.server("sleep_wake_up_notifier", "action_bar", setting);
    }

    private static String serverBedMessagesKey(String setting) {
        return ConfigEntryKeys.server("sleep_wake_up_notifier", "bed_messages", setting);
    }

    /**
     * Per-message keys put the suffix between "on" and "message", e.g. the suffix occupied gives
     * the parts bed_messages, on, occupied, message.
     */
    private static String clientBedMessageKey(String keySuffix) {
        return ConfigEntryKeys.client("sleep_wake_up_notifier", "bed_messages", "on", keySuffix, "message");
    }

    private static String serverBedMessageKey(String keySuffix) {
        return ConfigEntryKeys.server("sleep_wake_up_notifier", "bed_messages", "on", keySuffix, "message");
    }

    /**
     * The switch expression has no default, so Java requires it to cover every BedMessageType
     * constant; adding a constant makes this and the five matching switches fail to compile until
     * each is extended.
     */
    private String clientBedMessageValue(SleepWakeUpNotifierMessages.BedMessageType type) {
        return switch (type) {
            case TOO_FAR_AWAY -> clientConfig().bedMessages().messages().tooFarAway();
            case OBSTRUCTED -> clientConfig().bedMessages().messages().obstructed();
            case OCCUPIED -> clientConfig().bedMessages().messages().occupied();
            case NOT_SAFE -> clientConfig().bedMessages().messages().notSafe();
            case NOT_POSSIBLE -> clientConfig().bedMessages().messages().sleepNotPossible();
        };
    }

    /**
     * Same mapping as above, read from the client defaults.
     */
    private String defaultClientBedMessageValue(SleepWakeUpNotifierMessages.BedMessageType type) {
        return switch (type) {
            case TOO_FAR_AWAY -> defaultClient().bedMessages().messages().tooFarAway();
            case OBSTRUCTED -> defaultClient().bedMessages().messages().obstructed();
            case OCCUPIED -> defaultClient().bedMessages().messages().occupied();
            case NOT_SAFE -> defaultClient().bedMessages().messages().notSafe();
            case NOT_POSSIBLE -> defaultClient().bedMessages().messages().sleepNotPossible();
        };
    }

    /**
     * Same mapping, read from the saved client values.
     */
    private String savedClientBedMessageValue(SleepWakeUpNotifierMessages.BedMessageType type) {
        return switch (type) {
            case TOO_FAR_AWAY -> savedClient().bedMessages().messages().tooFarAway();
            case OBSTRUCTED -> savedClient().bedMessages().messages().obstructed();
            case OCCUPIED -> savedClient().bedMessages().messages().occupied();
            case NOT_SAFE -> savedClient().bedMessages().messages().notSafe();
            case NOT_POSSIBLE -> savedClient().bedMessages().messages().sleepNotPossible();
        };
    }

    /**
     * Same mapping, read from the server draft.
     */
    private String serverBedMessageValue(SleepWakeUpNotifierMessages.BedMessageType type) {
        return switch (type) {
            case TOO_FAR_AWAY -> serverConfig().bedMessages().messages().tooFarAway();
            case OBSTRUCTED -> serverConfig().bedMessages().messages().obstructed();
            case OCCUPIED -> serverConfig().bedMessages().messages().occupied();
            case NOT_SAFE -> serverConfig().bedMessages().messages().notSafe();
            case NOT_POSSIBLE -> serverConfig().bedMessages().messages().sleepNotPossible();
        };
    }

    /**
     * Same mapping, read from the server defaults.
     */
    private String defaultServerBedMessageValue(SleepWakeUpNotifierMessages.BedMessageType type) {
        return switch (type) {
            case TOO_FAR_AWAY -> defaultServer().bedMessages().messages().tooFarAway();
            case OBSTRUCTED -> defaultServer().bedMessages().messages().obstructed();
            case OCCUPIED -> defaultServer().bedMessages().messages().occupied();
            case NOT_SAFE -> defaultServer().bedMessages().messages().notSafe();
            case NOT_POSSIBLE -> defaultServer().bedMessages().messages().sleepNotPossible();
        };
    }

    /**
     * Same mapping, read from the saved server values.
     */
    private String savedServerBedMessageValue(SleepWakeUpNotifierMessages.BedMessageType type) {
        return switch (type) {
            case TOO_FAR_AWAY -> savedServer().bedMessages().messages().tooFarAway();
            case OBSTRUCTED -> savedServer().bedMessages().messages().obstructed();
            case OCCUPIED -> savedServer().bedMessages().messages().occupied();
            case NOT_SAFE -> savedServer().bedMessages().messages().notSafe();
            case NOT_POSSIBLE -> savedServer().bedMessages().messages().sleepNotPossible();
        };
    }

    /**
     * Returns a new root whose Client is rebuilt with the updater's result as the action bar.
     * enabled, inheritServerSettings and bedMessages are copied as they are, in their constructor
     * positions.
     */
    private static SleepWakeUpNotifierConfigRoot withClientActionBar(
            SleepWakeUpNotifierConfigRoot root,
            UnaryOperator<SleepWakeUpNotifierConfigRoot.ClientActionBar> updater
    ) {
        SleepWakeUpNotifierConfigRoot.Client client = root.client();
        return root.withClient(new SleepWakeUpNotifierConfigRoot.Client(
                client.enabled(),
                client.inheritServerSettings(),
                updater.apply(client.actionBar()),
                client.bedMessages()
        ));
    }

    /**
     * Same rebuild as withClientActionBar, but the updater receives and replaces the bed messages
     * while the action bar is copied.
     */
    private static SleepWakeUpNotifierConfigRoot withClientBedMessages(
            SleepWakeUpNotifierConfigRoot root,
            UnaryOperator<SleepWakeUpNotifierConfigRoot.ClientBedMessages> updater
    ) {
        SleepWakeUpNotifierConfigRoot.Client client = root.client();
        return root.withClient(new SleepWakeUpNotifierConfigRoot.Client(
                client.enabled(),
                client.inheritServerSettings(),
                client.actionBar(),
                updater.apply(client.bedMessages())
        ));
    }

    /**
     * Replaces one of the five client message strings and keeps the other four and the enabled
     * flag. For example, type OCCUPIED with value "x" yields Messages(tooFarAway, obstructed, "x",
     * notSafe, sleepNotPossible).
     */
    private static SleepWakeUpNotifierConfigRoot withClientBedMessage(
            SleepWakeUpNotifierConfigRoot root,
            SleepWakeUpNotifierMessages.BedMessageType type,
            String value
    ) {
        return withClientBedMessages(root, bedMessages -> {
            // Each arm puts value into the slot for its type; the slots are positional, so each
            // arm's argument order must stay in step with the Messages constructor.
            SleepWakeUpNotifierConfigRoot.Messages messages = switch (type) {
                case TOO_FAR_AWAY -> new SleepWakeUpNotifierConfigRoot.Messages(
                        value,
                        bedMessages.messages().obstructed(),
                        bedMessages.messages().occupied(),
                        bedMessages.messages().notSafe(),
                        bedMessages.messages().sleepNotPossible()
                );
                case OBSTRUCTED -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        value,
                        bedMessages.messages().occupied(),
                        bedMessages.messages().notSafe(),
                        bedMessages.messages().sleepNotPossible()
                );
                case OCCUPIED -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        bedMessages.messages().obstructed(),
                        value,
                        bedMessages.messages().notSafe(),
                        bedMessages.messages().sleepNotPossible()
                );
                case NOT_SAFE -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        bedMessages.messages().obstructed(),
                        bedMessages.messages().occupied(),
                        value,
                        bedMessages.messages().sleepNotPossible()
                );
                case NOT_POSSIBLE -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        bedMessages.messages().obstructed(),
                        bedMessages.messages().occupied(),
                        bedMessages.messages().notSafe(),
                        value
                );
            };
            // The enabled flag is carried over, so editing a message never changes whether bed
            // messages are on.
            return new SleepWakeUpNotifierConfigRoot.ClientBedMessages(bedMessages.enabled(), messages);
        });
    }

    /**
     * Returns a new root whose Server has its day-start record replaced by the updater's result;
     * enabled, actionBar and bedMessages are copied unchanged.
     */
    private static SleepWakeUpNotifierConfigRoot withServerDayStartMessages(
            SleepWakeUpNotifierConfigRoot root,
            UnaryOperator<SleepWakeUpNotifierConfigRoot.DayStartMessages> updater
    ) {
        SleepWakeUpNotifierConfigRoot.Server server = root.server();
        return root.withServer(new SleepWakeUpNotifierConfigRoot.Server(
                server.enabled(),
                updater.apply(server.dayStartMessages()),
                server.actionBar(),
                server.bedMessages()
        ));
    }

    /**
     * Same pattern for the server action bar, the third constructor argument.
     */
    private static SleepWakeUpNotifierConfigRoot withServerActionBar(
            SleepWakeUpNotifierConfigRoot root,
            UnaryOperator<SleepWakeUpNotifierConfigRoot.ServerActionBar> updater
    ) {
        SleepWakeUpNotifierConfigRoot.Server server = root.server();
        return root.withServer(new SleepWakeUpNotifierConfigRoot.Server(
                server.enabled(),
                server.dayStartMessages(),
                updater.apply(server.actionBar()),
                server.bedMessages()
        ));
    }

    /**
     * Same pattern for the server bed messages, the last constructor argument.
     */
    private static SleepWakeUpNotifierConfigRoot withServerBedMessages(
            SleepWakeUpNotifierConfigRoot root,
            UnaryOperator<SleepWakeUpNotifierConfigRoot.ServerBedMessages> updater
    ) {
        SleepWakeUpNotifierConfigRoot.Server server = root.server();
        return root.withServer(new SleepWakeUpNotifierConfigRoot.Server(
                server.enabled(),
                server.dayStartMessages(),
                server.actionBar(),
                updater.apply(server.bedMessages())
        ));
    }

    /**
     * Server counterpart of withClientBedMessage: it swaps one message slot by type and keeps the
     * other four and the enabled flag.
     */
    private static SleepWakeUpNotifierConfigRoot withServerBedMessage(
            SleepWakeUpNotifierConfigRoot root,
            SleepWakeUpNotifierMessages.BedMessageType type,
            String value
    ) {
        return withServerBedMessages(root, bedMessages -> {
            // As in the client version, every enum constant has an arm, and each arm's positional
            // order must follow the Messages constructor.
            SleepWakeUpNotifierConfigRoot.Messages messages = switch (type) {
                case TOO_FAR_AWAY -> new SleepWakeUpNotifierConfigRoot.Messages(
                        value,
                        bedMessages.messages().obstructed(),
                        bedMessages.messages().occupied(),
                        bedMessages.messages().notSafe(),
                        bedMessages.messages().sleepNotPossible()
                );
                case OBSTRUCTED -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        value,
                        bedMessages.messages().occupied(),
                        bedMessages.messages().notSafe(),
                        bedMessages.messages().sleepNotPossible()
                );
                case OCCUPIED -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        bedMessages.messages().obstructed(),
                        value,
                        bedMessages.messages().notSafe(),
                        bedMessages.messages().sleepNotPossible()
                );
                case NOT_SAFE -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        bedMessages.messages().obstructed(),
                        bedMessages.messages().occupied(),
                        value,
                        bedMessages.messages().sleepNotPossible()
                );
                case NOT_POSSIBLE -> new SleepWakeUpNotifierConfigRoot.Messages(
                        bedMessages.messages().tooFarAway(),
                        bedMessages.messages().obstructed(),
                        bedMessages.messages().occupied(),
                        bedMessages.messages().notSafe(),
                        value
                );
            };
            // Keeps the server bed messages enabled flag and installs the rebuilt messages record.
            return new SleepWakeUpNotifierConfigRoot.ServerBedMessages(bedMessages.enabled(), messages);
        });
    }
}
