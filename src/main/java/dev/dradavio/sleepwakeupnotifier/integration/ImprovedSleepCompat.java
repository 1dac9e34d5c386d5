/*
 * Looks up an optional sleep API from another mod by reflection, once when the class loads, and
 * uses it to decide whether sleep is allowed and how many sleepers are needed. The no-argument
 * resolveApi checks that the mod is loaded and loads its API class. The Class overload then finds
 * two static methods that take (ServerLevel, List), plus two no-argument accessors on the first
 * method's return type, and the result is fixed in API. resolveThresholdStatus tries the full
 * status method first, then the count-only method, then the caller's fallback. A shared volatile
 * flag makes invocation failures log only once until resetInvocationWarning clears it.
 */
package dev.dradavio.sleepwakeupnotifier.integration;

import dev.dradavio.sleepwakeupnotifier.SleepWakeUpNotifierMod;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ImprovedSleepCompat {
    private static final String MOD_ID = "improved_sleep";
    private static final String API_CLASS_NAME = "dev.dradavio.improvedsleep.api.ImprovedSleepApi";
    private static final String SLEEP_THRESHOLD_STATUS_METHOD_NAME = "sleepThresholdStatus";
    private static final String SLEEPERS_NEEDED_METHOD_NAME = "sleepersNeeded";
    /**
     * Resolved once during class initialization and final, so a failed lookup keeps every later
     * call on the fallback path for the rest of the run.
     */
    private static final ResolvedApi API = resolveApi();
    /**
     * Shared by all calls so a failing reflective read warns once rather than on every call;
     * volatile so a set from one thread is seen by others.
     */
    private static volatile boolean invocationWarningLogged;

    private ImprovedSleepCompat() {
    }

    public static SleepThresholdStatus sleepThresholdStatus(ServerLevel level, List<ServerPlayer> players, int fallback) {
        return resolveThresholdStatus(API, level, players, fallback);
    }

    /**
     * Takes the ResolvedApi as a parameter so an API other than the static one can be passed in.
     * Sources are tried in order, each falling through on failure: if the status method is
     * missing, returns null or gives wrong types, the count method is tried, and if it returns 3
     * the result is (true, 3); with neither usable and a fallback of 2 the result is (true, 2).
     */
    static SleepThresholdStatus resolveThresholdStatus(ResolvedApi api, ServerLevel level, List<ServerPlayer> players, int fallback) {
        if (api.hasThresholdStatus()) {
            try {
                // The receiver is null because findMethod only keeps static methods.
                Object value = api.sleepThresholdStatusMethod().invoke(null, level, players);
                if (value != null) {
                    Object sleepAllowed = api.sleepAllowedAccessor().invoke(value);
                    Object sleepersNeeded = api.sleepersNeededAccessor().invoke(value);
                    // Pattern matching rejects null or unexpected boxed types instead of failing
                    // on unboxing.
                    if (sleepAllowed instanceof Boolean allowed && sleepersNeeded instanceof Integer threshold) {
                        return new SleepThresholdStatus(allowed, threshold);
                    }
                }

                // Reached when the status object is null or its accessors return unexpected types;
                // it logs, then falls through to the count-only method.
                logInvocationWarning(null);
            } catch (ReflectiveOperationException exception) {
                logInvocationWarning(exception);
            }
        }

        if (api.sleepersNeededMethod() != null) {
            try {
                Object value = api.sleepersNeededMethod().invoke(null, level, players);
                if (value instanceof Integer sleepersNeeded) {
                    // The count-only method has no notion of sleep being refused, so sleep is
                    // reported as allowed.
                    return new SleepThresholdStatus(true, sleepersNeeded);
                }

                logInvocationWarning(null);
            } catch (ReflectiveOperationException exception) {
                logInvocationWarning(exception);
            }
        }

        return new SleepThresholdStatus(true, fallback);
    }

    /**
     * The mod not being loaded returns unresolved silently. A missing API class warns with the
     * exception. A class whose methods are not usable gets unresolved back from the Class
     * overload, fails the isUsable check and reaches the warning without an exception.
     */
    private static ResolvedApi resolveApi() {
        if (!FabricLoader.getInstance().isModLoaded(MOD_ID)) {
            return ResolvedApi.unresolved();
        }

        try {
            ResolvedApi resolvedApi = resolveApi(Class.forName(API_CLASS_NAME));
            if (resolvedApi.isUsable()) {
                return resolvedApi;
            }
        } catch (ReflectiveOperationException exception) {
            SleepWakeUpNotifierMod.LOGGER.warn(
                    "Improved Sleep is installed, but its integration API is unavailable. Falling back to vanilla sleep rules.",
                    exception
            );
            return ResolvedApi.unresolved();
        }

        SleepWakeUpNotifierMod.LOGGER.warn(
                "Improved Sleep is installed, but its integration API has no supported threshold method. Falling back to vanilla sleep rules."
        );
        return ResolvedApi.unresolved();
    }

    /**
     * Accessors are looked up only when the status method exists, and only on its declared return
     * type. For example, a status type lacking sleepAllowed still leaves the API usable if the
     * count method exists.
     */
    static ResolvedApi resolveApi(Class<?> apiClass) {
        Method thresholdStatusMethod = findMethod(apiClass, SLEEP_THRESHOLD_STATUS_METHOD_NAME);
        Method sleepAllowedAccessor = thresholdStatusMethod == null
                ? null
                : findResultAccessor(thresholdStatusMethod.getReturnType(), "sleepAllowed");
        Method sleepersNeededAccessor = thresholdStatusMethod == null
                ? null
                : findResultAccessor(thresholdStatusMethod.getReturnType(), "sleepersNeeded");
        Method sleepersNeededMethod = findMethod(apiClass, SLEEPERS_NEEDED_METHOD_NAME);

        ResolvedApi resolvedApi = new ResolvedApi(
                thresholdStatusMethod,
                sleepersNeededMethod,
                sleepAllowedAccessor,
                sleepersNeededAccessor
        );
        return resolvedApi.isUsable() ? resolvedApi : ResolvedApi.unresolved();
    }

    private static Method findMethod(Class<?> apiClass, String methodName) {
        try {
            // getMethod finds only public methods, inherited ones included, and the parameter
            // types must be exactly ServerLevel and List.
            Method method = apiClass.getMethod(methodName, ServerLevel.class, List.class);
            // Instance methods are rejected because every call passes null as the receiver.
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException exception) {
            return null;
        }
    }

    /**
     * Finds a public no-argument method by name, such as a record component accessor.
     */
    private static Method findResultAccessor(Class<?> resultClass, String methodName) {
        try {
            return resultClass.getMethod(methodName);
        } catch (NoSuchMethodException exception) {
            return null;
        }
    }

    /**
     * The first call sets the flag and logs; every later call returns early until
     * resetInvocationWarning clears it.
     */
    private static void logInvocationWarning(ReflectiveOperationException exception) {
        if (invocationWarningLogged) {
            return;
        }

        invocationWarningLogged = true;
        if (exception == null) {
            SleepWakeUpNotifierMod.LOGGER.warn(
                    "Could not read Improved Sleep threshold integration. Falling back to vanilla sleep rules."
            );
        } else {
            SleepWakeUpNotifierMod.LOGGER.warn(
                    "Could not read Improved Sleep threshold integration. Falling back to vanilla sleep rules.",
                    exception
            );
        }
    }

    /**
     * Package-private so the one-time warning can be armed again.
     */
    static void resetInvocationWarning() {
        invocationWarningLogged = false;
    }

    public record SleepThresholdStatus(boolean sleepAllowed, int sleepersNeeded) {
    }

    /**
     * Any of the four handles may be null; unresolved() sets all four to null, so both
     * hasThresholdStatus and isUsable are false for it.
     */
    record ResolvedApi(
            Method sleepThresholdStatusMethod,
            Method sleepersNeededMethod,
            Method sleepAllowedAccessor,
            Method sleepersNeededAccessor
    ) {
        /**
         * All three are required because the status result is read only through both accessors.
         */
        boolean hasThresholdStatus() {
            return sleepThresholdStatusMethod != null && sleepAllowedAccessor != null && sleepersNeededAccessor != null;
        }

        boolean isUsable() {
            return hasThresholdStatus() || sleepersNeededMethod != null;
        }

        static ResolvedApi unresolved() {
            return new ResolvedApi(null, null, null, null);
        }
    }
}
