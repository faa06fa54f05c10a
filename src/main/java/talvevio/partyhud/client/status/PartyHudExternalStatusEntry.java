/*
 * Immutable status entry shown beside a party member; the compact constructor rejects a blank id
 * or missing icon before the record is built.
 */
package talvevio.partyhud.client.status;

import net.minecraft.resources.Identifier;

public record PartyHudExternalStatusEntry(
        String id,
        Identifier icon,
        String bottomText,
        int textColor,
        int iconRenderSize
) {
    public PartyHudExternalStatusEntry {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Status id cannot be null or blank");
        }

        if (icon == null) {
            throw new IllegalArgumentException("Status icon cannot be null");
        }

        bottomText = bottomText == null ? "" : bottomText;
        // A null caption becomes empty and any size below 1 becomes 1, so renderers can measure
        // and scale without further checks.
        iconRenderSize = Math.max(1, iconRenderSize);
    }

    public boolean hasBottomText() {
        return !bottomText.isBlank();
    }
}
