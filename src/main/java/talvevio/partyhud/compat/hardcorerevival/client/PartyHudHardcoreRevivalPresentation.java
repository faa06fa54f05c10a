/*
 * Supplies the icon, size and text color for the Hardcore Revival countdown, and turns the
 * client-side tick table into seconds text.
 */
package talvevio.partyhud.compat.hardcorerevival.client;

import java.util.UUID;

import net.minecraft.resources.Identifier;

public final class PartyHudHardcoreRevivalPresentation {
    public static final Identifier REVIVE_ICON =
            Identifier.fromNamespaceAndPath("partyhud", "textures/gui/revive_icon.png");

    public static final int ICON_TEXTURE_SIZE = 32;
    public static final float ICON_SCALE = 0.5F;
    /**
     * 32 * 0.5 rounds to 16 pixels.
     */
    public static final int ICON_RENDER_SIZE = Math.round(ICON_TEXTURE_SIZE * ICON_SCALE);
    public static final int TEXT_COLOR = 0xFFFF5555;

    private PartyHudHardcoreRevivalPresentation() {
    }

    public static boolean shouldRender(UUID playerId) {
        return PartyHudHardcoreRevivalClientData.isKnockedOut(playerId);
    }

    public static String formatSeconds(UUID playerId) {
        int ticksLeft = PartyHudHardcoreRevivalClientData.getTicksLeft(playerId);
        if (ticksLeft <= 0) {
            return "";
        }

        // Partial seconds round up, so 21 ticks gives 2s and 20 ticks gives 1s. The text therefore
        // never shows 0s while ticks remain.
        int secondsLeft = (int) Math.ceil(ticksLeft / 20.0);
        return secondsLeft + "s";
    }
}
