/*
 * Keeps pending party invites on the client, keyed by inviter UUID in arrival order, each stamped
 * with the local time it was received.
 */
package talvevio.partyhud.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side pending party invites.
 *
 * Each invite stores the time it was received locally.
 */
public class PartyHudInviteClientState {

    public record InviteEntry(
            UUID inviterId,
            String inviterName,
            long receivedAtMs
    ) {
    }

    // Keep invites in insertion order.
    private static final Map<UUID, InviteEntry> INVITES = new LinkedHashMap<>();

    /**
     * A repeat invite from the same inviter replaces its entry and timestamp but keeps the entry's
     * original position in the LinkedHashMap order.
     */
    public static void addInvite(UUID inviterId, String inviterName) {
        INVITES.put(inviterId, new InviteEntry(inviterId, inviterName, System.currentTimeMillis()));
    }

    public static void removeInvite(UUID inviterId) {
        INVITES.remove(inviterId);
    }

    public static void clear() {
        INVITES.clear();
    }

    public static boolean hasInvites() {
        return !INVITES.isEmpty();
    }

    /**
     * Returns a snapshot copy, so callers can iterate while invites are added or removed.
     */
    public static List<InviteEntry> getInvites() {
        return new ArrayList<>(INVITES.values());
    }

    public static int size() {
        return INVITES.size();
    }
}
