/*
 * Resolves the threshold API from small classes and checks the order of fallbacks in
 * resolveThresholdStatus: the status method first, then the count method, then the threshold the
 * caller passes in. A helper world gives a real level and a sleeping player.
 */
package dev.dradavio.sleepwakeupnotifier.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradavio.sleepwakeupnotifier.TestWorld;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ImprovedSleepCompatTest {
    private final TestWorld world = new TestWorld();

    /**
     * Has both static methods. The status method returns null for an empty list, which makes the
     * resolver drop to the count of 4.
     */
    public static final class StatusApi {
        public static Status sleepThresholdStatus(ServerLevel level, List<ServerPlayer> players) {
            return players.isEmpty() ? null : new Status(false, 3);
        }

        public static int sleepersNeeded(ServerLevel level, List<ServerPlayer> players) {
            return 4;
        }

        public record Status(boolean sleepAllowed, int sleepersNeeded) {
        }
    }

    /**
     * Only a count method, declared as Object. For an empty list it returns a String, which is not
     * a count, so the caller's threshold applies.
     */
    public static final class CountOnlyApi {
        public static Object sleepersNeeded(ServerLevel level, List<ServerPlayer> players) {
            return players.isEmpty() ? "not a count" : 5;
        }
    }

    /**
     * Its method is an instance method, so it cannot resolve.
     */
    public static final class InstanceApi {
        public int sleepersNeeded(ServerLevel level, List<ServerPlayer> players) {
            return 6;
        }
    }

    @Test
    void theStatusPathComesFirstThenTheCountThenTheCallersThreshold() {
        ImprovedSleepCompat.ResolvedApi status = ImprovedSleepCompat.resolveApi(StatusApi.class);
        List<ServerPlayer> players = List.of(world.player(world.overworld, "alice", true));
        // A status from the API is passed on as it is, including the refusal to allow sleep.
        assertEquals(new ImprovedSleepCompat.SleepThresholdStatus(false, 3), ImprovedSleepCompat.resolveThresholdStatus(status, world.overworld, players, 1));
        assertEquals(new ImprovedSleepCompat.SleepThresholdStatus(true, 4), ImprovedSleepCompat.resolveThresholdStatus(status, world.overworld, List.of(), 1),
                "a null status drops to the count");

        ImprovedSleepCompat.ResolvedApi count = ImprovedSleepCompat.resolveApi(CountOnlyApi.class);
        assertFalse(count.hasThresholdStatus());
        // The count path always reports sleep as allowed, with the API's count.
        assertEquals(new ImprovedSleepCompat.SleepThresholdStatus(true, 5), ImprovedSleepCompat.resolveThresholdStatus(count, world.overworld, players, 1));
        assertEquals(new ImprovedSleepCompat.SleepThresholdStatus(true, 2), ImprovedSleepCompat.resolveThresholdStatus(count, world.overworld, List.of(), 2),
                "a count of the wrong type falls back");
    }

    @Test
    void anApiWithoutStaticThresholdMethodsDoesNotResolve() {
        assertFalse(ImprovedSleepCompat.resolveApi(InstanceApi.class).isUsable());
        assertFalse(ImprovedSleepCompat.resolveApi(String.class).isUsable());
        assertTrue(ImprovedSleepCompat.resolveApi(StatusApi.class).hasThresholdStatus());
        // An unresolved API allows sleep with exactly the caller's threshold, 7.
        assertEquals(new ImprovedSleepCompat.SleepThresholdStatus(true, 7),
                ImprovedSleepCompat.resolveThresholdStatus(ImprovedSleepCompat.ResolvedApi.unresolved(), world.overworld, List.of(), 7));
    }
}
