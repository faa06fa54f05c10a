/*
 * Forwards server-side party changes and logins to the FTB Teams support only when that mod is
 * present and the option is on. Each public entry point checks isEnabled and its arguments first.
 * It then looks up the implementation method by name and exact parameter types on every call, so
 * this class names no FTB type itself.
 */
package talvevio.partyhud.compat.ftb;

import talvevio.partyhud.config.CommonConfig;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.ModList;

/**
 * Wrapper for the optional FTB Teams compatibility layer.
 *
 * <p>Calls are forwarded by reflection to the implementation class only when
 * FTB Teams is loaded and the compatibility option is enabled. A failed call
 * is ignored.
 */
public final class PartyHudFtbCompat {
    /**
     * The mod id checked against the loaded mod list.
     */
    private static final String MODID = "ftbteams";
    private static final String IMPL_CLASS = "talvevio.partyhud.compat.ftb.PartyHudFtbCompatImpl";
    /**
     * This flag is set before the implementation's init runs, so an init that fails is not
     * retried.
     */
    private static boolean initialized = false;

    private PartyHudFtbCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    public static boolean isEnabled() {
        if (!isLoaded()) return false;
        try {
            return CommonConfig.ENABLE_FTB_TEAMS_COMPAT.get();
        } catch (IllegalStateException ignored) {
            return CommonConfig.ENABLE_FTB_TEAMS_COMPAT.getDefault();
        }
    }

    public static void init() {
        // Runs the implementation's init at most once. A call made while the option is disabled
        // does not set the flag, so a later enabled call can still run it.
        if (!isEnabled() || initialized) return;
        initialized = true;
        invokeNoArgs("init");
    }

    public static void onPlayerLogin(ServerPlayer player) {
        // A null player ends the call silently, like the argument checks in the other hooks.
        if (!isEnabled() || player == null) return;
        invoke("onPlayerLogin", new Class<?>[]{ServerPlayer.class}, player);
    }

    public static void reconcilePlayer(ServerPlayer player) {
        if (!isEnabled() || player == null) return;
        invoke("reconcilePlayer", new Class<?>[]{ServerPlayer.class}, player);
    }

    public static void onVanillaPartyCreated(ServerPlayer creator, PlayerTeam vanillaTeam) {
        if (!isEnabled() || creator == null || vanillaTeam == null) return;
        invoke("onVanillaPartyCreated", new Class<?>[]{ServerPlayer.class, PlayerTeam.class}, creator, vanillaTeam);
    }

    public static void onVanillaMemberAdded(ServerPlayer leader, ServerPlayer newMember) {
        if (!isEnabled() || leader == null || newMember == null) return;
        invoke("onVanillaMemberAdded", new Class<?>[]{ServerPlayer.class, ServerPlayer.class}, leader, newMember);
    }

    public static void onVanillaLeaderChanged(ServerPlayer actor, UUID newLeaderId) {
        if (!isEnabled() || actor == null || newLeaderId == null) return;
        invoke("onVanillaLeaderChanged", new Class<?>[]{ServerPlayer.class, UUID.class}, actor, newLeaderId);
    }

    public static void onVanillaMemberRemoved(ServerPlayer actor, UUID removedMemberId) {
        if (!isEnabled() || actor == null || removedMemberId == null) return;
        invoke("onVanillaMemberRemoved", new Class<?>[]{ServerPlayer.class, UUID.class}, actor, removedMemberId);
    }

    private static void invokeNoArgs(String methodName) {
        try {
            Class<?> clazz = Class.forName(IMPL_CLASS);
            Method method = clazz.getDeclaredMethod(methodName);
            // The target is null because the implementation methods are called as static methods.
            method.invoke(null);
        } catch (Throwable ignored) {
        }
    }

    private static void invoke(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(IMPL_CLASS);
            // The Class array must match the declared signature exactly, because a supertype or
            // subtype will not find the method. Any failure, including an exception thrown inside
            // the called method, ends here silently.
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.invoke(null, args);
        } catch (Throwable ignored) {
        }
    }
}
