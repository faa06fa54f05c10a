/*
 * Bridges the server to the Hardcore Revival API through reflection, so no direct reference to
 * that mod's classes is needed. Each query first checks that the mod is loaded, then looks up the
 * two API methods once and caches them. Any failure, including a failed lookup, yields false or 0
 * instead of an exception.
 */
package talvevio.partyhud.compat.hardcorerevival.server;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class PartyHudHardcoreRevivalCompat {
    private static final String MODID = "hardcorerevival";
    private static final String API_CLASS = "net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI";

    private static Method cachedIsKnockedOutMethod;
    private static Method cachedGetKnockoutTicksLeftMethod;
    /**
     * These flags make the lookup one-shot: after either a success or a failure, initReflection
     * never tries again.
     */
    private static boolean reflectionReady;
    private static boolean reflectionFailed;

    private PartyHudHardcoreRevivalCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    public static boolean needsHelp(ServerPlayer player) {
        if (!isLoaded() || player == null || !initReflection()) {
            return false;
        }

        try {
            // The API method is static, so the target is null. A null or non-Boolean result counts
            // as false.
            Object result = cachedIsKnockedOutMethod.invoke(null, player);
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int ticksLeft(ServerPlayer player) {
        if (!isLoaded() || player == null || !initReflection()) {
            return 0;
        }

        try {
            Object result = cachedGetKnockoutTicksLeftMethod.invoke(null, player);
            if (!(result instanceof Number number)) {
                return 0;
            }
            // A negative count is clamped to 0.
            return Math.max(0, number.intValue());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static boolean initReflection() {
        if (reflectionReady) {
            return true;
        }
        if (reflectionFailed) {
            return false;
        }

        // If either getMethod call fails, reflectionFailed stays set for the rest of the run, even
        // when the first method was found.
        try {
            Class<?> apiClass = Class.forName(API_CLASS);
            cachedIsKnockedOutMethod = apiClass.getMethod("isKnockedOut", ServerPlayer.class);
            cachedGetKnockoutTicksLeftMethod = apiClass.getMethod("getKnockoutTicksLeft", ServerPlayer.class);
            reflectionReady = true;
            return true;
        } catch (Throwable ignored) {
            reflectionFailed = true;
            return false;
        }
    }
}
