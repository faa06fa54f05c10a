package talvevio.partyhud.client;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side state:
 *  - Current party info (synced from server via packets)
 *  - Simple member list
 */
public class PartyHudClientState {

    /** Current party (null if not in a party). */
    public record PartyState(
            UUID partyId,
            String partyDisplayName,
            UUID leaderId,
            List<UUID> members,
            Map<UUID, String> names   // uuid -> playername
    ) {}

    /**
     * Null means no party. The whole record is replaced on each update and is never changed in
     * place.
     */
    private static PartyState CURRENT_PARTY;

    public static PartyState getPartyState() {
        return CURRENT_PARTY;
    }

    public static boolean isLocalLeader() {
        PartyState ps = getPartyState();
        Minecraft mc = Minecraft.getInstance();
        // Returns false while there is no player or no party, or while the leader is unknown.
        if (mc.player == null || ps == null || ps.leaderId() == null) {
            return false;
        }
        return ps.leaderId().equals(mc.player.getUUID());
    }


    /**
     * Called when a party update is received.
     *
     * @param partyId            UUID of the party
     * @param partyDisplayName   display name for the party
     * @param leaderUuid         leader's UUID
     * @param members            list of member UUIDs
     * @param names              map uuid -> player name
     */
    public static void setPartyState(
            UUID partyId,
            String partyDisplayName,
            UUID leaderUuid,
            List<UUID> members,
            Map<UUID, String> names
    ) {
        // A missing id, a missing leader or an empty member list counts as having no party, and it
        // also wipes the member entries.
        if (partyId == null || leaderUuid == null || members == null || members.isEmpty()) {
            CURRENT_PARTY = null;
            MEMBERS.clear();
            return;
        }

        // These are immutable copies, so later changes to the caller's list or map don't reach the
        // stored state. Null elements, keys or values make the copy throw.
        List<UUID> memberCopy = List.copyOf(members);
        Map<UUID, String> nameCopy =
                (names != null) ? Map.copyOf(names) : Map.of();
        // A null or blank display name falls back to "Party".
        CURRENT_PARTY = new PartyState(
                partyId,
                (partyDisplayName == null || partyDisplayName.isBlank())
                        ? "Party"
                        : partyDisplayName,
                leaderUuid,
                memberCopy,
                nameCopy
        );

        // prune member list to remove people who are no longer in the party
        MEMBERS.removeIf(m -> !memberCopy.contains(m.uuid()));
    }

    /** Clear any local party state. */
    public static void clearParty() {
        CURRENT_PARTY = null;
        MEMBERS.clear();
    }

    // ------------------------------------------------------------------------
    // List of member entries
    // ------------------------------------------------------------------------

    public static record PartyMemberClient(
            UUID uuid,
            GameProfile profile,
            Vec3 pos,
            double distance
    ) {}

    /**
     * getMembers returns this live list itself, so callers see and can change its contents.
     */
    private static final List<PartyMemberClient> MEMBERS = new ArrayList<>();

    public static List<PartyMemberClient> getMembers() {
        return MEMBERS;
    }

    /** Clear everything. */
    public static void clear() {
        MEMBERS.clear();
        clearParty();
    }
}
