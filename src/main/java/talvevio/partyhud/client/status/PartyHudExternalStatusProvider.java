/*
 * Supplies one status entry for a player, or null when none applies.
 */
package talvevio.partyhud.client.status;

import java.util.UUID;

public interface PartyHudExternalStatusProvider {
    String id();

    PartyHudExternalStatusEntry getStatus(UUID playerId);
}
