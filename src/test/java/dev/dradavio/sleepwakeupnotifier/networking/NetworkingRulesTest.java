/*
 * Checks the networking rules in process. Test hooks decide whether a player counts as a modded
 * client, and record each payload or overlay in a list instead of sending it. Each test installs
 * its own hooks and clearHooks removes them afterwards, so hooks never carry over between tests.
 * Covers the broadcast timing, the bed message's hold on the action bar, payloads versus text
 * overlays, and the codecs.
 */
package dev.dradavio.sleepwakeupnotifier.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradavio.sleepwakeupnotifier.TestWorld;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierLogic;
import dev.dradavio.sleepwakeupnotifier.sleep.SleepWakeUpNotifierMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NetworkingRulesTest {
    private static final SleepWakeUpNotifierLogic.ActionBarStatus STATUS = new SleepWakeUpNotifierLogic.ActionBarStatus(2, 1, 2, false, false);
    /**
     * A single random id, standing in for one recipient set.
     */
    private static final Set<UUID> ALICE = Set.of(UUID.randomUUID());

    @AfterEach
    void clearHooks() {
        // Resets the shared hooks so the next test does not record into this test's list.
        SleepWakeUpNotifierNetworking.clearTestHooks();
    }

    @Test
    void progressIsBroadcastOnAChangeOrEvery15TicksAndNeverForNoStatus() {
        // Calls read as (previous status, previous recipients, status, recipients, last tick,
        // now). No previous status, or a change of recipients, means a send is due right away.
        assertTrue(SleepWakeUpNotifierNetworking.shouldBroadcastSleepProgress(null, Set.of(), STATUS, ALICE, 100, 101));
        assertTrue(SleepWakeUpNotifierNetworking.shouldBroadcastSleepProgress(STATUS, Set.of(), STATUS, ALICE, 100, 101));
        // The same status 14 ticks later is not sent again, but after 15 ticks it is.
        assertFalse(SleepWakeUpNotifierNetworking.shouldBroadcastSleepProgress(STATUS, ALICE, STATUS, ALICE, 100, 114));
        assertTrue(SleepWakeUpNotifierNetworking.shouldBroadcastSleepProgress(STATUS, ALICE, STATUS, ALICE, 100, 115));
        // A last tick of Long.MIN_VALUE, where a plain subtraction from 0 would overflow, still
        // counts as due.
        assertTrue(SleepWakeUpNotifierNetworking.shouldBroadcastSleepProgress(STATUS, ALICE, STATUS, ALICE, Long.MIN_VALUE, 0));
        // With no current status there is never a send, however much time has passed.
        assertFalse(SleepWakeUpNotifierNetworking.shouldBroadcastSleepProgress(STATUS, ALICE, null, ALICE, 100, 200));
    }

    @Test
    void aBedMessageHoldsTheActionBarFor20TicksAgainstClearing() {
        TestWorld world = new TestWorld();
        // With a 50 percent threshold, alice asleep and bob awake, one sleeper is enough.
        world.server.getGameRules().set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, 50);
        ServerPlayer alice = world.player(world.overworld, "alice", true);
        ServerPlayer bob = world.player(world.overworld, "bob", false);
        List<String> overlays = new ArrayList<>();
        SleepWakeUpNotifierNetworking.setTestHooks(new RecordingHooks(false, overlays));

        SleepWakeUpNotifierNetworking.sendSleepProgress(bob);
        SleepWakeUpNotifierNetworking.sendBedMessage(bob, SleepWakeUpNotifierMessages.BedMessageType.OBSTRUCTED);
        // Once alice gets up, the next progress would clear bob's action bar, but the bed
        // message's hold suppresses the clear.
        alice.stopSleepInBed(false);
        SleepWakeUpNotifierNetworking.sendSleepProgress(bob);
        assertTrue(SleepWakeUpNotifierNetworking.hasBedInteractionActionBarPriority(bob));
        assertEquals(List.of("progress: Skipping the day...", "bed: This bed is obstructed"), overlays, "no clear while the bed message holds the action bar");

        Map<UUID, Long> priorities = new HashMap<>(Map.of(bob.getUUID(), 20L, UUID.randomUUID(), 21L));
        // Entries whose expiry is at or before tick 20 are removed. The one expiring at 21 stays.
        SleepWakeUpNotifierNetworking.pruneExpiredBedInteractionActionBarPriority(priorities, 20);
        assertEquals(Set.of(21L), Set.copyOf(priorities.values()));
    }

    @Test
    void aModdedClientGetsPayloadsAndAnInactiveOneToClear() {
        TestWorld world = new TestWorld();
        ServerPlayer carol = world.player(world.overworld, "carol", true);
        List<String> sent = new ArrayList<>();
        SleepWakeUpNotifierNetworking.setTestHooks(new RecordingHooks(true, sent));

        // A modded client gets an active 1/1 payload, then an inactive 0/0 payload to clear it,
        // then a bed payload with the type rather than the text.
        SleepWakeUpNotifierNetworking.broadcastSleepProgress(world.overworld);
        SleepWakeUpNotifierNetworking.clearSleepProgress(carol);
        SleepWakeUpNotifierNetworking.sendBedMessage(carol, SleepWakeUpNotifierMessages.BedMessageType.NOT_SAFE);

        assertEquals(List.of("progress: true 1/1", "progress: false 0/0", "bed payload: NOT_SAFE"), sent);
    }

    @Test
    void payloadsSurviveTheirCodecsAndAnUnknownBedTypeIsNotPossible() {
        var payload = new SleepWakeUpNotifierNetworking.SleepProgressPayload(true, 3, 2, 2, true, true);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        SleepWakeUpNotifierNetworking.SleepProgressPayload.CODEC.encode(buffer, payload);
        // The byte count pins the wire size of the six fields, so a change in any field's encoding
        // fails here.
        assertEquals(15, buffer.readableBytes());
        assertEquals(payload, SleepWakeUpNotifierNetworking.SleepProgressPayload.CODEC.decode(buffer));
        assertFalse(SleepWakeUpNotifierNetworking.SleepProgressPayload.inactive().readyToSkip());

        // Type values outside the enum's range, such as 9 and -1, fall back to NOT_POSSIBLE.
        assertEquals(SleepWakeUpNotifierMessages.BedMessageType.NOT_POSSIBLE, new SleepWakeUpNotifierNetworking.BedMessagePayload(9).typeValue());
        assertEquals(SleepWakeUpNotifierMessages.BedMessageType.NOT_POSSIBLE, new SleepWakeUpNotifierNetworking.BedMessagePayload(-1).typeValue());
    }

    /**
     * modded chooses between the payload path and the text-overlay path. Every record method
     * appends to one shared list, so a test can assert the order in which sends happened.
     */
    private record RecordingHooks(boolean modded, List<String> sent) implements SleepWakeUpNotifierNetworking.TestHooks {
        @Override
        public boolean clientCanReceiveSleepProgress(ServerPlayer player) {
            return modded;
        }

        @Override
        public boolean clientCanReceiveBedMessage(ServerPlayer player) {
            return modded;
        }

        @Override
        public void recordSleepProgress(ServerPlayer player, SleepWakeUpNotifierNetworking.SleepProgressPayload payload) {
            sent.add("progress: " + payload.active() + " " + payload.sleepingPlayers() + "/" + payload.sleepersNeeded());
        }

        @Override
        public void recordBedMessage(ServerPlayer player, SleepWakeUpNotifierNetworking.BedMessagePayload payload) {
            sent.add("bed payload: " + payload.typeValue());
        }

        @Override
        public void recordSleepProgressOverlay(ServerPlayer player, Component message) {
            sent.add("progress: " + message.getString());
        }

        @Override
        public void recordBedMessageOverlay(ServerPlayer player, Component message) {
            sent.add("bed: " + message.getString());
        }

        @Override
        public void recordDayStartSummary(Component message) {
            sent.add("summary: " + message.getString());
        }
    }
}
