/*
 * Reads PlayerRevive's bleeding state on the client through reflection and turns it into the HUD
 * revive icon, color and a seconds countdown. Each query resolves the player UUID to a player in
 * the current client level, calls the mod's static getBleeding on that player, and then asks the
 * returned object for isBleeding and timeLeft. The three Method handles are looked up once and
 * cached. Every failure path returns false or an empty string rather than throwing.
 */
package talvevio.partyhud.compat.playerrevive.client;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class PartyHudPlayerRevivePresentation {
    public static final Identifier REVIVE_ICON =
            Identifier.fromNamespaceAndPath("partyhud", "textures/gui/revive_icon.png");

    public static final int ICON_TEXTURE_SIZE = 32;
    public static final float ICON_SCALE = 0.5F;
    /**
     * 32 * 0.5 rounds to 16 pixels.
     */
    public static final int ICON_RENDER_SIZE = Math.round(ICON_TEXTURE_SIZE * ICON_SCALE);
    public static final int TEXT_COLOR = 0xFFFF5555;

    private static final String PLAYER_REVIVE_MODID = "playerrevive";
    private static final String PLAYER_REVIVE_SERVER_CLASS = "team.creative.playerrevive.server.PlayerReviveServer";
    private static final String BLEEDING_INTERFACE_CLASS = "team.creative.playerrevive.api.IBleeding";

    /**
     * initReflection sets these three together, and they are only used after reflectionReady is
     * true.
     */
    private static Method cachedGetBleedingMethod;
    private static Method cachedIsBleedingMethod;
    private static Method cachedTimeLeftMethod;

    private static boolean reflectionReady;
    private static boolean reflectionFailed;

    private PartyHudPlayerRevivePresentation() {
    }

    public static boolean shouldRender(UUID playerId) {
        Object bleeding = getBleeding(playerId);
        if (bleeding == null) {
            return false;
        }

        try {
            // If isBleeding returns null, the unboxing cast throws and the catch turns it into
            // false, as it does for a non-Boolean result.
            return (Boolean) cachedIsBleedingMethod.invoke(bleeding);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String formatSeconds(UUID playerId) {
        Object bleeding = getBleeding(playerId);
        if (bleeding == null) {
            return "";
        }

        try {
            // The check is repeated here, so a player who is not bleeding gets empty text even
            // when shouldRender was not called first.
            boolean isBleeding = (Boolean) cachedIsBleedingMethod.invoke(bleeding);
            if (!isBleeding) {
                return "";
            }

            Object rawValue = cachedTimeLeftMethod.invoke(bleeding);
            if (!(rawValue instanceof Number number)) {
                return "";
            }

            // A negative value clamps to 0.
            int value = Math.max(0, number.intValue());

            // timeLeft() is in ticks.
            return (value / 20) + "s";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns null when the id is null, the mod is absent, reflection failed, there is no client
     * level, or the player is not found in that level.
     */
    private static Object getBleeding(UUID playerId) {
        if (playerId == null) {
            return null;
        }
        if (!ModList.get().isLoaded(PLAYER_REVIVE_MODID)) {
            return null;
        }
        if (!initReflection()) {
            return null;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return null;
        }

        Player player = level.getPlayerByUUID(playerId);
        if (player == null) {
            return null;
        }

        try {
            // getBleeding is static, so it is invoked with a null target.
            return cachedGetBleedingMethod.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The lookup is one-shot: both classes and all three methods must resolve. Otherwise
     * reflectionFailed is set and the lookup is never retried.
     */
    private static boolean initReflection() {
        if (reflectionReady) {
            return true;
        }
        if (reflectionFailed) {
            return false;
        }

        try {
            Class<?> playerReviveServerClass = Class.forName(PLAYER_REVIVE_SERVER_CLASS);
            Class<?> bleedingInterfaceClass = Class.forName(BLEEDING_INTERFACE_CLASS);

            cachedGetBleedingMethod = playerReviveServerClass.getMethod("getBleeding", Player.class);
            cachedIsBleedingMethod = bleedingInterfaceClass.getMethod("isBleeding");
            cachedTimeLeftMethod = bleedingInterfaceClass.getMethod("timeLeft");
            reflectionReady = true;
            return true;
        } catch (Throwable ignored) {
            reflectionFailed = true;
            return false;
        }
    }
}
