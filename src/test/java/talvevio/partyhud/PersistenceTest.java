/*
 * Builds a three-player party, changes its leader, marks a favorite and logs one member out. It
 * then restarts the host and checks that all of this comes back from saved data.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;
import talvevio.partyhud.network.packets.SyncPartyStateS2CPacket;
import talvevio.partyhud.server.PartyHudServerData;

import host.Host;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

class PersistenceTest {

    @Test
    void partiesLeadersFavoritesAndNamesSurviveARestart() {
        Host host = TestHost.boot();
        host.login("Ann");
        host.login("Bob");
        UUID cid = host.login("Cid").getUUID();
        TestHost.party(host, "Ann", "Bob", "Cid");
        host.send("Ann", "delegate_leader_c2s", List.of("Bob"));
        host.send("Ann", "mark_favorite_c2s", List.of("Cid", "true"));
        // Cid is offline across the restart, so his name can only come from stored data, not from
        // a live player.
        host.logout("Cid");

        host.restart();

        ServerPlayer ann = host.player("Ann");
        ServerPlayer bob = host.player("Bob");
        assertEquals("Party of Ann", PartyHudServerData.getVanillaParty(ann).getDisplayName().getString());
        assertTrue(PartyHudServerData.isLeader(bob));
        // Ann's favorites are sent to her again after the restart and still hold only Cid.
        assertEquals(List.of(cid), TestHost.last(ann, SyncFavoritesS2CPacket.class).favorites);
        SyncPartyStateS2CPacket state = TestHost.last(ann, SyncPartyStateS2CPacket.class);
        assertEquals(3, state.members.size());
        assertEquals("Cid", state.names.get(cid));
    }
}
