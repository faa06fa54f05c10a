/*
 * Exposes PlayerRevive bleeding state through the HUD's external status interface. It builds an
 * entry with the revive icon, countdown text, text color and icon size for players who are
 * bleeding.
 */
package talvevio.partyhud.compat.playerrevive.client;

import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusProvider;

import java.util.UUID;

public final class PartyHudPlayerReviveStatusProvider implements PartyHudExternalStatusProvider {
    public static final String ID = "playerrevive";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public PartyHudExternalStatusEntry getStatus(UUID playerId) {
        // Returns null unless the player is found bleeding. Because formatSeconds rounds down, an
        // entry can still read 0s during the final 19 ticks.
        if (!PartyHudPlayerRevivePresentation.shouldRender(playerId)) {
            return null;
        }

        return new PartyHudExternalStatusEntry(
                ID,
                PartyHudPlayerRevivePresentation.REVIVE_ICON,
                PartyHudPlayerRevivePresentation.formatSeconds(playerId),
                PartyHudPlayerRevivePresentation.TEXT_COLOR,
                PartyHudPlayerRevivePresentation.ICON_RENDER_SIZE
        );
    }
}
