/*
 * Holds the configuration as an immutable tree of records: a root with a server scope and a client
 * scope, each containing nested sections of flags and message texts. The with methods return a
 * copy with one field replaced and leave the original unchanged, which is how the implemented
 * config interfaces change the root or a scope's flags.
 */
package dev.dradavio.sleepwakeupnotifier.config;

import dev.dradavio.minecraft.core.config.EnabledConfigSection;
import dev.dradavio.minecraft.core.config.InheritedClientConfigSection;
import dev.dradavio.minecraft.core.config.ScopedJsonConfigRoot;

public record SleepWakeUpNotifierConfigRoot(
        Server server,
        Client client
) implements ScopedJsonConfigRoot<SleepWakeUpNotifierConfigRoot, SleepWakeUpNotifierConfigRoot.Server, SleepWakeUpNotifierConfigRoot.Client> {

    @Override
    public SleepWakeUpNotifierConfigRoot withServer(Server server) {
        return new SleepWakeUpNotifierConfigRoot(server, client);
    }

    @Override
    public SleepWakeUpNotifierConfigRoot withClient(Client client) {
        return new SleepWakeUpNotifierConfigRoot(server, client);
    }

    public record Server(
            boolean enabled,
            DayStartMessages dayStartMessages,
            ServerActionBar actionBar,
            ServerBedMessages bedMessages
    ) implements EnabledConfigSection<Server> {

        @Override
        public Server withEnabled(boolean enabled) {
            return new Server(enabled, dayStartMessages, actionBar, bedMessages);
        }
    }

    /**
     * Each with method passes every other component through, so toggling enabled never drops
     * inheritServerSettings, and toggling inheritServerSettings never drops enabled.
     */
    public record Client(
            boolean enabled,
            boolean inheritServerSettings,
            ClientActionBar actionBar,
            ClientBedMessages bedMessages
    ) implements InheritedClientConfigSection<Client> {

        @Override
        public Client withEnabled(boolean enabled) {
            return new Client(enabled, inheritServerSettings, actionBar, bedMessages);
        }

        @Override
        public Client withInheritServerSettings(boolean inheritServerSettings) {
            return new Client(enabled, inheritServerSettings, actionBar, bedMessages);
        }
    }

    /**
     * The adapter builds this record positionally in three places, so reordering its boolean
     * components would compile and silently swap settings.
     */
    public record DayStartMessages(
            boolean enabled,
            boolean includeDayNumber,
            boolean includePlayersSleptCount,
            boolean includeNobodySleptAlert
    ) {
    }

    public record ClientActionBar(boolean sleepStatusEnabled) {
    }

    public record ServerActionBar(
            boolean sleepStatusEnabled,
            boolean duringSleepProgressEnabled,
            boolean onSleepReadyEnabled,
            boolean onSleepReadyUseVanillaMessage
    ) {
    }

    public record ClientBedMessages(
            boolean enabled,
            Messages messages
    ) {
    }

    public record ServerBedMessages(
            boolean enabled,
            Messages messages
    ) {
    }

    /**
     * Texts may be null when this record is built directly. The adapter's sanitizeMessages turns
     * null and blank texts into empty strings and bounds the length of the rest.
     */
    public record Messages(
            String tooFarAway,
            String obstructed,
            String occupied,
            String notSafe,
            String sleepNotPossible
    ) {
    }
}
