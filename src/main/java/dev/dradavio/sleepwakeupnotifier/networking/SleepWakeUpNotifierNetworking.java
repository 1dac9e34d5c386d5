/*
 * Delivers sleep progress and bed messages from the server to players, choosing per player between
 * a custom network payload, when the client can receive that channel, and the vanilla action-bar
 * overlay as a fallback. Two shared per-player maps coordinate the fallback: one records whose
 * action bar holds sleep-progress text written here, the other records until which game tick a bed
 * message owns the action bar. Together they keep a clear of sleep progress from blanking a fresh
 * bed message. When test hooks are installed, they replace the channel checks and record what
 * would be sent.
 */
package dev.dradavio.sleepwakeupnotifier.networking;

import dev.dradavio.sleepwakeupnotifier.config.SleepWakeUpNotifierConfig;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierLogic;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierMessages;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class SleepWakeUpNotifierNetworking {
	/**
	 * Length of a bed message's hold on the action bar: a message marked at game tick 1000 holds
	 * it until tick 1020, and at tick 1020 the hold has ended.
	 */
	private static final long BED_MESSAGE_ACTION_BAR_PRIORITY_TICKS = 20L;
	/**
	 * An unchanged status is resent once this many ticks have passed since the last broadcast:
	 * last broadcast at 100 gives true at 115 and false at 114.
	 */
	private static final long SLEEP_PROGRESS_KEEPALIVE_INTERVAL_TICKS = 15L;
	/**
	 * Player id mapped to the game tick at which bed-message priority ends; an entry is removed
	 * when it is checked after expiry or when it is pruned.
	 */
	private static final Map<UUID, Long> BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL = new ConcurrentHashMap<>();
	/**
	 * Players whose action bar shows fallback sleep-progress text written by this class, so
	 * clearing blanks only overlays this class put there.
	 */
	private static final Set<UUID> VANILLA_SLEEP_PROGRESS_RECIPIENTS = ConcurrentHashMap.newKeySet();
	/**
	 * Each reader copies this into a local once, so the null check and the later calls use the
	 * same instance.
	 */
	private static volatile TestHooks testHooks;

	private SleepWakeUpNotifierNetworking() {
	}

	public static void initialize() {
		// Registers both clientbound payload types with their codecs so they can be encoded for
		// sending.
		PayloadTypeRegistry.clientboundPlay()
				.register(SleepProgressPayload.TYPE, SleepProgressPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay()
				.register(BedMessagePayload.TYPE, BedMessagePayload.CODEC);
	}

	public static boolean clientCanReceiveSleepProgress(ServerPlayer player) {
		TestHooks hooks = testHooks;
		if (hooks != null) {
			return hooks.clientCanReceiveSleepProgress(player);
		}
		return ServerPlayNetworking.canSend(player, SleepProgressPayload.TYPE);
	}

	public static boolean clientCanReceiveBedMessage(ServerPlayer player) {
		TestHooks hooks = testHooks;
		if (hooks != null) {
			return hooks.clientCanReceiveBedMessage(player);
		}
		return ServerPlayNetworking.canSend(player, BedMessagePayload.TYPE);
	}

	/**
	 * Recomputes the status from every player in the level and clears instead of sending when this
	 * player should not see it; a level that is not a ServerLevel is ignored.
	 */
	public static void sendSleepProgress(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		SleepWakeUpNotifierLogic.ActionBarStatus status = SleepWakeUpNotifierLogic.actionBarStatus(level, level.players());
		if (!SleepWakeUpNotifierLogic.shouldShowSleepProgressTo(player, status)) {
			clearSleepProgress(player);
			return;
		}
		sendSleepProgress(player, status);
	}

	public static void broadcastSleepProgress(ServerLevel level) {
		SleepWakeUpNotifierLogic.ActionBarStatus status = SleepWakeUpNotifierLogic.actionBarStatus(level, level.players());
		// A null status means nothing to show, so every player in the level is cleared.
		if (status == null) {
			clearSleepProgress(level);
			return;
		}

		// LinkedHashSet keeps recipients in the order of level.players().
		Set<UUID> recipients = new LinkedHashSet<>();
		for (ServerPlayer player : level.players()) {
			if (SleepWakeUpNotifierLogic.shouldShowSleepProgressTo(player, status)) {
				recipients.add(player.getUUID());
			}
		}

		broadcastSleepProgress(level, recipients, status);
	}

	/**
	 * Only players still in the level receive it; ids in the set with no matching player are
	 * skipped.
	 */
	public static void broadcastSleepProgress(
			ServerLevel level,
			Set<UUID> recipientPlayerIds,
			SleepWakeUpNotifierLogic.ActionBarStatus status
	) {
		for (ServerPlayer player : level.players()) {
			if (recipientPlayerIds.contains(player.getUUID())) {
				sendSleepProgress(player, status);
			}
		}
	}

	public static void clearSleepProgress(ServerLevel level) {
		for (ServerPlayer player : level.players()) {
			clearSleepProgress(player);
		}
	}

	/**
	 * Tries the hook, then the payload channel, and only then the vanilla overlay; the first two
	 * paths drop the fallback flag because the client shows progress from the inactive payload.
	 */
	public static void clearSleepProgress(ServerPlayer player) {
		UUID playerId = player.getUUID();
		TestHooks hooks = testHooks;
		if (hooks != null && hooks.clientCanReceiveSleepProgress(player)) {
			VANILLA_SLEEP_PROGRESS_RECIPIENTS.remove(playerId);
			hooks.recordSleepProgress(player, SleepProgressPayload.inactive());
			return;
		}
		if (clientCanReceiveSleepProgress(player)) {
			VANILLA_SLEEP_PROGRESS_RECIPIENTS.remove(playerId);
			ServerPlayNetworking.send(player, SleepProgressPayload.inactive());
			return;
		}

		// Only clear the vanilla action bar if we wrote to it and no bed message currently owns it
		if (VANILLA_SLEEP_PROGRESS_RECIPIENTS.remove(playerId) && !hasBedInteractionActionBarPriority(player)) {
			if (hooks != null) {
				hooks.recordSleepProgressOverlay(player, Component.empty());
			}
			player.sendOverlayMessage(Component.empty());
		}
	}

	public static void sendBedMessage(
			ServerPlayer player,
			SleepWakeUpNotifierMessages.BedMessageType type
	) {
		// Uses the player's own action-bar overlay as the fallback sender.
		sendBedMessage(player, type, player::sendOverlayMessage);
	}

	public static void sendBedMessage(
			ServerPlayer player,
			SleepWakeUpNotifierMessages.BedMessageType type,
			Consumer<Component> vanillaFallbackSender
	) {
		// Priority is marked before choosing a path, so it is set even when the message goes out
		// as a payload or the fallback text is blank.
		markBedInteractionActionBarPriority(player);
		// Only the enum ordinal is sent, and the client maps it back through typeValue, so the
		// enum order must match on both sides.
		BedMessagePayload payload = new BedMessagePayload(type.ordinal());
		TestHooks hooks = testHooks;
		if (hooks != null && hooks.clientCanReceiveBedMessage(player)) {
			hooks.recordBedMessage(player, payload);
			return;
		}
		if (clientCanReceiveBedMessage(player)) {
			ServerPlayNetworking.send(player, payload);
			return;
		}
		Component message = SleepWakeUpNotifierMessages.serverBedMessage(SleepWakeUpNotifierConfig.root(), type);
		// A blank configured message sends nothing, though the priority mark still stands.
		if (!message.getString().isBlank()) {
			if (hooks != null) {
				hooks.recordBedMessageOverlay(player, message);
			}
			vanillaFallbackSender.accept(message);
		}
	}

	/**
	 * Expiry is lazy: an entry whose end tick has been reached is removed here and reported as no
	 * priority.
	 */
	public static boolean hasBedInteractionActionBarPriority(ServerPlayer player) {
		Long untilTick = BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL.get(player.getUUID());
		if (untilTick == null) {
			return false;
		}
		long gameTime = player.level().getGameTime();
		if (gameTime >= untilTick) {
			BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL.remove(player.getUUID());
			return false;
		}
		return true;
	}

        /**
         * Removes only the bed-message priority and leaves the fallback sleep-progress flag in
         * place.
         */
        public static void clearBedInteractionActionBarPriority(UUID playerId) {
                BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL.remove(playerId);
        }

	public static void clearPlayerState(UUID playerId) {
		BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL.remove(playerId);
		VANILLA_SLEEP_PROGRESS_RECIPIENTS.remove(playerId);
	}

	public static void clearServerState() {
		BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL.clear();
		VANILLA_SLEEP_PROGRESS_RECIPIENTS.clear();
	}

	/**
	 * Removes every entry whose end tick is at or before the current tick.
	 */
	public static void pruneExpiredBedInteractionActionBarPriority(long currentTick) {
		pruneExpiredBedInteractionActionBarPriority(BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL, currentTick);
	}

	/**
	 * Checks in order: a null next status never broadcasts, a changed status or changed recipient
	 * set always does, and otherwise the keepalive interval decides. A negative last tick means
	 * nothing was broadcast yet, so it returns true.
	 */
	public static boolean shouldBroadcastSleepProgress(
			SleepWakeUpNotifierLogic.ActionBarStatus previousStatus,
			Set<UUID> previousRecipients,
			SleepWakeUpNotifierLogic.ActionBarStatus nextStatus,
			Set<UUID> nextRecipients,
			long lastBroadcastTick,
			long currentTick
	) {
		if (nextStatus == null) {
			return false;
		}
		if (!nextStatus.equals(previousStatus)) {
			return true;
		}
		if (!nextRecipients.equals(previousRecipients)) {
			return true;
		}
		return lastBroadcastTick < 0L || currentTick - lastBroadcastTick >= SLEEP_PROGRESS_KEEPALIVE_INTERVAL_TICKS;
	}

	/**
	 * Takes the map as a parameter so the pruning rule can run on any map.
	 */
	static void pruneExpiredBedInteractionActionBarPriority(Map<UUID, Long> priorities, long currentTick) {
		priorities.entrySet().removeIf(entry -> currentTick >= entry.getValue());
	}

	private static void sendSleepProgress(
			ServerPlayer player,
			SleepWakeUpNotifierLogic.ActionBarStatus status
	) {
		// active is always true here; the other fields are copied from the status.
		SleepProgressPayload payload = new SleepProgressPayload(
				true,
				status.activePlayers(),
				status.sleepingPlayers(),
				status.sleepersNeeded(),
				status.sleepingDuringDaytime(),
				status.willAdvanceTime()
		);
		TestHooks hooks = testHooks;
		if (hooks != null && hooks.clientCanReceiveSleepProgress(player)) {
			hooks.recordSleepProgress(player, payload);
			return;
		}
		if (clientCanReceiveSleepProgress(player)) {
			ServerPlayNetworking.send(player, payload);
			return;
		}
		Component message = SleepWakeUpNotifierMessages.serverSleepProgressFallback(SleepWakeUpNotifierConfig.root(), status);
		// A blank fallback text clears any overlay this class wrote rather than showing an empty
		// one.
		if (message.getString().isBlank()) {
			clearSleepProgress(player);
			return;
		}
		if (hooks != null) {
			hooks.recordSleepProgressOverlay(player, message);
		}
		// Recorded before sending so a later clear knows this overlay was written here and may
		// blank it.
		VANILLA_SLEEP_PROGRESS_RECIPIENTS.add(player.getUUID());
		player.sendOverlayMessage(message);
	}

	private static void markBedInteractionActionBarPriority(ServerPlayer player) {
		BED_MESSAGE_ACTION_BAR_PRIORITY_UNTIL.put(
				player.getUUID(),
				player.level().getGameTime() + BED_MESSAGE_ACTION_BAR_PRIORITY_TICKS
		);
	}

	static void setTestHooks(TestHooks hooks) {
		testHooks = hooks;
	}

	/**
	 * Also wipes server state so recorded priorities and recipients do not carry over after the
	 * hooks are removed.
	 */
	static void clearTestHooks() {
		testHooks = null;
		clearServerState();
	}

	/**
	 * Does nothing unless test hooks are installed.
	 */
	public static void recordDayStartSummary(Component message) {
		TestHooks hooks = testHooks;
		if (hooks != null) {
			hooks.recordDayStartSummary(message);
		}
	}

	/**
	 * Written field by field in declaration order, booleans as single bytes and counts as 4-byte
	 * ints; read must mirror the order of write exactly.
	 */
	public record SleepProgressPayload(
			boolean active,
			int activePlayers,
			int sleepingPlayers,
			int sleepersNeeded,
			boolean sleepingDuringDaytime,
			boolean willAdvanceTime
	) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<SleepProgressPayload> TYPE =
				new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("sleep_wake_up_notifier", "sleep_progress"));
		public static final StreamCodec<RegistryFriendlyByteBuf, SleepProgressPayload> CODEC =
				StreamCodec.ofMember(
						(payload, buffer) -> payload.write(buffer),
						SleepProgressPayload::read
				);

		/**
		 * active false with all other fields zeroed or false tells the client to stop showing
		 * progress.
		 */
		public static SleepProgressPayload inactive() {
			return new SleepProgressPayload(false, 0, 0, 0, false, false);
		}

		/**
		 * True only when progress is active and the status says time will advance.
		 */
		public boolean readyToSkip() {
			return active && willAdvanceTime;
		}

		private void write(RegistryFriendlyByteBuf buffer) {
			buffer.writeBoolean(active);
			buffer.writeInt(activePlayers);
			buffer.writeInt(sleepingPlayers);
			buffer.writeInt(sleepersNeeded);
			buffer.writeBoolean(sleepingDuringDaytime);
			buffer.writeBoolean(willAdvanceTime);
		}

		private static SleepProgressPayload read(RegistryFriendlyByteBuf buffer) {
			return new SleepProgressPayload(
					buffer.readBoolean(),
					buffer.readInt(),
					buffer.readInt(),
					buffer.readInt(),
					buffer.readBoolean(),
					buffer.readBoolean()
			);
		}

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Carries one int, the ordinal of a bed message type.
	 */
	public record BedMessagePayload(int typeOrdinal) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<BedMessagePayload> TYPE =
				new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("sleep_wake_up_notifier", "bed_message"));
		public static final StreamCodec<RegistryFriendlyByteBuf, BedMessagePayload> CODEC =
				StreamCodec.ofMember(
						(payload, buffer) -> payload.write(buffer),
						BedMessagePayload::read
				);

		/**
		 * An out-of-range ordinal, such as -1 or one past the last constant, becomes NOT_POSSIBLE
		 * instead of throwing.
		 */
		public SleepWakeUpNotifierMessages.BedMessageType typeValue() {
			SleepWakeUpNotifierMessages.BedMessageType[] values = SleepWakeUpNotifierMessages.BedMessageType.values();
			if (typeOrdinal < 0 || typeOrdinal >= values.length) {
				return SleepWakeUpNotifierMessages.BedMessageType.NOT_POSSIBLE;
			}
			return values[typeOrdinal];
		}

		private void write(RegistryFriendlyByteBuf buffer) {
			buffer.writeInt(typeOrdinal);
		}

		private static BedMessagePayload read(RegistryFriendlyByteBuf buffer) {
			return new BedMessagePayload(buffer.readInt());
		}

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Installed through setTestHooks, these replace the channel-capability checks and receive a
	 * copy of each payload or overlay text that is sent, plus day-start summaries.
	 */
	interface TestHooks {
		boolean clientCanReceiveSleepProgress(ServerPlayer player);

		boolean clientCanReceiveBedMessage(ServerPlayer player);

		void recordSleepProgress(ServerPlayer player, SleepProgressPayload payload);

		void recordBedMessage(ServerPlayer player, BedMessagePayload payload);

		void recordSleepProgressOverlay(ServerPlayer player, Component message);

		void recordBedMessageOverlay(ServerPlayer player, Component message);

		void recordDayStartSummary(Component message);
	}
}
