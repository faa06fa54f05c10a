/*
 * Exercises the server-side party actions one at a time on a single shared host: create, invite,
 * accept, decline, kick, delegate, leave, favorites, teleport, the players list, health sync and
 * the Xaero tracker. Each action goes in as a client payload through the as helper. Results are
 * read from the vanilla scoreboard team, from the last packet of a type that a player received,
 * and from the chat log checked by said. Each test logs in players under its own names, so teams
 * and invites from other tests do not interfere.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talvevio.partyhud.TestHost.last;
import static talvevio.partyhud.TestHost.party;
import static talvevio.partyhud.TestHost.said;
import static talvevio.partyhud.server.PartyHudServerData.getVanillaParty;
import static talvevio.partyhud.server.PartyHudServerData.isLeader;

import talvevio.partyhud.compat.xaero.PartyHudSyncedPlayerTrackerSystem;
import talvevio.partyhud.network.PlayerEntry;
import talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import talvevio.partyhud.network.packets.PlayersListS2CPacket;
import talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;
import talvevio.partyhud.network.packets.SyncPartyStateS2CPacket;
import talvevio.partyhud.server.PartyFavoritesSavedData;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

import xaero.common.server.MinecraftServerData;
import xaero.common.server.radar.tracker.SyncedPlayerTrackerSystemManager;

class ServerPartyTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot();
    }

    /**
     * Sends a payload as if from the named player's client, with the given strings as the
     * payload's arguments in order.
     */
    private static void as(String player, String payload, String... args) {
        host.send(player, payload, List.of(args));
    }

    @Test
    void createMakesTeamWithTrimmedCutNameAndLeader() {
        ServerPlayer ann = host.login("Ann");
        // The name is trimmed first and then cut to 32 characters: "Explorers of the far north and
        // b" is exactly 32 and starts with no spaces.
        as("Ann", "create_party_c2s", "  Explorers of the far north and beyond  ");

        PlayerTeam team = getVanillaParty(ann);
        // The team name is "partyhud_" followed by the creating player's UUID.
        assertEquals("partyhud_" + ann.getUUID(), team.getName());
        assertEquals("Explorers of the far north and b", team.getDisplayName().getString());
        assertTrue(isLeader(ann));
        SyncPartyStateS2CPacket state = last(ann, SyncPartyStateS2CPacket.class);
        assertEquals(List.of(ann.getUUID()), state.members);
        assertEquals(ann.getUUID(), state.leaderId);
    }

    @Test
    void inviteWithoutPartyCreatesOneAndAcceptJoinsIt() {
        ServerPlayer bea = host.login("Bea");
        ServerPlayer cal = host.login("Cal");
        as("Bea", "invite_to_party_c2s", "Cal");
        // Inviting with no party first creates one for the inviter under the default name "Party
        // of Bea".
        assertEquals("Party of Bea", getVanillaParty(bea).getDisplayName().getString());
        assertEquals(bea.getUUID(), last(cal, PartyInviteNotificationS2CPacket.class).getInviterId());
        assertTrue(said("[chat Bea] Invite sent to Cal."));

        as("Cal", "accept_invite_c2s", "Bea");
        assertSame(getVanillaParty(bea), getVanillaParty(cal));
        assertTrue(said("[chat Bea] Cal joined your party.") && said("[chat Cal] You joined the party of Bea."));
        // Set.copyOf compares the members without relying on their order in the packet.
        assertEquals(Set.of(bea.getUUID(), cal.getUUID()), Set.copyOf(last(bea, SyncPartyStateS2CPacket.class).members));
        assertEquals(2, last(cal, SyncPartyStateS2CPacket.class).members.size());
    }

    @Test
    void declineTellsInviterAndEndsTheInvite() {
        host.login("Dan");
        ServerPlayer dee = host.login("Dee");
        as("Dan", "invite_to_party_c2s", "Dee");
        as("Dee", "decline_invite_c2s", "Dan");
        assertTrue(said("[chat Dan] Dee declined your invite."));
        // After a decline, accepting the same invite does nothing, because the invite is gone; Dee
        // stays partyless.
        as("Dee", "accept_invite_c2s", "Dan");
        assertNull(getVanillaParty(dee));
    }

    @Test
    void kickClearsTheKickedAndPurgesThemFromFavorites() {
        host.login("Eve");
        ServerPlayer eli = host.login("Eli");
        ServerPlayer ema = host.login("Ema");
        party(host, "Eve", "Eli", "Ema");
        as("Ema", "mark_favorite_c2s", "Eli", "true");

        as("Eve", "kick_from_party_c2s", "Eli");
        assertNull(getVanillaParty(eli));
        // The kicked player is also sent a party state whose party id is null.
        assertNull(last(eli, SyncPartyStateS2CPacket.class).partyId);
        // Ema had marked Eli, so the kick purges him and her favorites are sent again, now empty.
        assertEquals(List.of(), last(ema, SyncFavoritesS2CPacket.class).favorites);
        assertTrue(said("[chat Eli] You were kicked from the party by Eve."));
    }

    @Test
    void delegateHandsLeadershipToAMember() {
        ServerPlayer fay = host.login("Fay");
        ServerPlayer fin = host.login("Fin");
        party(host, "Fay", "Fin");
        as("Fay", "delegate_leader_c2s", "Fin");
        assertTrue(isLeader(fin));
        assertFalse(isLeader(fay));
        // The leader change is also synced to Fay in her latest party state.
        assertEquals(fin.getUUID(), last(fay, SyncPartyStateS2CPacket.class).leaderId);

        // The old leader's next party takes another team; the delegated one keeps its members.
        PlayerTeam finParty = getVanillaParty(fin);
        as("Fay", "leave_party_c2s");
        as("Fay", "create_party_c2s", "Again");
        assertSame(finParty, getVanillaParty(fin));
        // Both end up leaders, each of a separate party.
        assertTrue(isLeader(fin) && isLeader(fay));
    }

    @Test
    void leavePassesLeadershipOnAndTheLastOneOutDisbands() {
        ServerPlayer gus = host.login("Gus");
        ServerPlayer gil = host.login("Gil");
        party(host, "Gus", "Gil");
        PlayerTeam team = getVanillaParty(gus);

        as("Gus", "leave_party_c2s");
        assertNull(getVanillaParty(gus));
        assertTrue(isLeader(gil));
        as("Gil", "leave_party_c2s");
        // Once the last member leaves, the team is removed from the scoreboard itself, not just
        // emptied.
        assertNull(host.server.getScoreboard().getPlayerTeam(team.getName()));
    }

    @Test
    void favoritesAreSavedPerPlayerAndBoundToTheParty() {
        ServerPlayer hal = host.login("Hal");
        ServerPlayer hue = host.login("Hue");
        party(host, "Hal", "Hue");
        as("Hal", "mark_favorite_c2s", "Hue", "true");

        assertEquals(List.of(hue.getUUID()), last(hal, SyncFavoritesS2CPacket.class).favorites);
        PartyFavoritesSavedData data = PartyFavoritesSavedData.get(hal.level());
        assertEquals(Set.of(hue.getUUID()), data.getFavorites(hal.getUUID()));
        // The saved party id is a name-based UUID of the team name's UTF-8 bytes, so the same team
        // always yields the same id.
        UUID partyId = UUID.nameUUIDFromBytes(getVanillaParty(hal).getName().getBytes(StandardCharsets.UTF_8));
        assertEquals(partyId, data.getPartyId(hal.getUUID()));

        as("Hal", "mark_favorite_c2s", "Hue", "false");
        assertEquals(List.of(), last(hal, SyncFavoritesS2CPacket.class).favorites);
    }

    @Test
    void teleportTakesAGameMasterToAMember() {
        ServerPlayer ike = host.login("Ike");
        ServerPlayer ivy = host.login("Ivy");
        party(host, "Ike", "Ivy");
        ivy.setPos(5, 70, -3);
        ike.op = true;
        // Both flags are set because the refusals test below shows that op alone leaves the player
        // where they were.
        ike.creative = true;

        as("Ike", "teleport_to_party_member_c2s", "Ivy");
        assertEquals(List.of(5.0, 70.0, -3.0), List.of(ike.getX(), ike.getY(), ike.getZ()));
        assertTrue(said("[chat Ike] Teleported to Ivy."));
    }

    @Test
    void playersListHoldsEveryOnlinePlayer() {
        ServerPlayer jo = host.login("Jo");
        as("Jo", "request_players_list_c2s");
        // Compared as lists, so the packet must hold the names in the same order as the server's
        // player list.
        assertEquals(host.server.getPlayerList().getPlayers().stream().map(ServerPlayer::getScoreboardName).toList(),
                last(jo, PlayersListS2CPacket.class).players.stream().map(PlayerEntry::name).toList());
    }

    @Test
    void membersGetHealthLoginSyncsAndLogoutCancelsInvites() {
        ServerPlayer kai = host.login("Kai");
        ServerPlayer kim = host.login("Kim");
        party(host, "Kai", "Kim");
        kim.setHealth(7);
        // Frozen ticks are set alongside the health so that the same synced entry also carries the
        // freezing flag.
        kim.setTicksFrozen(140);
        host.tick(10);
        PlayerHealthSyncS2CPacket.Entry entry = last(kai, PlayerHealthSyncS2CPacket.class).entries.stream()
                .filter(e -> e.uuid.equals(kim.getUUID())).findFirst().orElseThrow();
        assertEquals(7f, entry.hp);
        assertTrue(entry.freezing);

        host.logout("Kim");
        as("Kai", "request_party_state_c2s");
        // Kim is offline, yet the party state still supplies Kim's name.
        assertEquals("Kim", last(kai, SyncPartyStateS2CPacket.class).names.get(kim.getUUID()));
        ServerPlayer kimAgain = host.login("Kim");
        assertEquals(2, last(kimAgain, SyncPartyStateS2CPacket.class).members.size());
        last(kimAgain, SyncFavoritesS2CPacket.class);

        ServerPlayer kit = host.login("Kit");
        as("Kai", "invite_to_party_c2s", "Kit");
        // Kai's logout cancels the pending invite, so it stays invalid even after Kai logs back
        // in.
        host.logout("Kai");
        host.login("Kai");
        as("Kit", "accept_invite_c2s", "Kai");
        assertNull(getVanillaParty(kit));
        assertTrue(said("[chat Kit] That invite is no longer valid."));
    }

    @Test
    void createAndInviteRefusals() {
        ServerPlayer lea = host.login("Lea");
        host.login("Lou");
        ServerPlayer lex = host.login("Lex");
        host.login("Lyn");
        party(host, "Lea", "Lou");
        PlayerTeam team = getVanillaParty(lea);

        // Creating while already in a party keeps the old team and only answers in chat.
        as("Lea", "create_party_c2s", "Other");
        assertSame(team, getVanillaParty(lea));
        assertTrue(said("[chat Lea] You are already in a party."));
        as("Lea", "invite_to_party_c2s", "Lea");
        assertTrue(said("[chat Lea] You cannot invite yourself."));
        // Lou is a member but not the leader, so Lou may not invite.
        as("Lou", "invite_to_party_c2s", "Lex");
        assertTrue(said("[chat Lou] Only the party leader can do that."));
        // Lyn makes a party first, so the invite below targets a player who is already in one.
        as("Lyn", "create_party_c2s", "Lyns");
        as("Lea", "invite_to_party_c2s", "Lyn");
        assertTrue(said("[chat Lea] That player is already in a party."));
        as("Lea", "invite_to_party_c2s", "Lex");
        // The second identical invite is refused; the final count shows that Lex got only one
        // notification.
        as("Lea", "invite_to_party_c2s", "Lex");
        assertTrue(said("[chat Lea] That player already has a pending invite."));
        // Lin has been on the server but is offline when the invite is sent.
        host.login("Lin");
        host.logout("Lin");
        as("Lea", "invite_to_party_c2s", "Lin");
        assertTrue(said("[chat Lea] That player is offline."));
        assertEquals(1, lex.received.stream().filter(PartyInviteNotificationS2CPacket.class::isInstance).count());
    }

    @Test
    void acceptRefusedForAnotherInviter() {
        host.login("Mae");
        host.login("Moe");
        ServerPlayer mel = host.login("Mel");
        as("Mae", "invite_to_party_c2s", "Mel");
        // Mel holds Mae's invite but accepts naming Moe, which counts as having no valid invite.
        as("Mel", "accept_invite_c2s", "Moe");
        assertNull(getVanillaParty(mel));
        assertTrue(said("[chat Mel] That invite is no longer valid."));
    }

    @Test
    void kickAndDelegateRefusals() {
        ServerPlayer ned = host.login("Ned");
        ServerPlayer nia = host.login("Nia");
        ServerPlayer nox = host.login("Nox");
        party(host, "Ned", "Nia");
        as("Nox", "create_party_c2s", "Elsewhere");

        // Five refused actions follow: a member kicking the leader, the leader kicking themself,
        // the leader kicking an outsider, a member delegating, and the leader delegating to an
        // outsider.
        as("Nia", "kick_from_party_c2s", "Ned");
        as("Ned", "kick_from_party_c2s", "Ned");
        as("Ned", "kick_from_party_c2s", "Nox");
        as("Nia", "delegate_leader_c2s", "Nia");
        as("Ned", "delegate_leader_c2s", "Nox");
        assertTrue(said("[chat Nia] Only the party leader can do that.") && said("[chat Ned] You cannot kick yourself."));
        assertTrue(said("[chat Ned] That player is not in your party."));
        assertSame(getVanillaParty(ned), getVanillaParty(nia));
        // None of them changed anything: Ned and Nia still share a party, and Nox still leads a
        // separate one.
        assertTrue(isLeader(ned) && isLeader(nox));
    }

    @Test
    void teleportRefusals() {
        ServerPlayer oda = host.login("Oda");
        host.login("Oli");
        host.login("Oto");
        party(host, "Oda", "Oli");
        oda.setPos(1, 2, 3);

        // Teleport is refused without op, and also with op but without creative; the final
        // position check shows that neither attempt moved Oda.
        as("Oda", "teleport_to_party_member_c2s", "Oli");
        assertTrue(said("[chat Oda] You do not have permission to teleport."));
        oda.op = true;
        as("Oda", "teleport_to_party_member_c2s", "Oli");
        oda.creative = true;
        // Oto is online but outside Oda's party.
        as("Oda", "teleport_to_party_member_c2s", "Oto");
        assertTrue(said("[chat Oda] That player is not in your party."));
        host.logout("Oli");
        as("Oda", "teleport_to_party_member_c2s", "Oli");
        assertTrue(said("[chat Oda] That player is offline."));
        assertEquals(List.of(1.0, 2.0, 3.0), List.of(oda.getX(), oda.getY(), oda.getZ()));
    }

    @Test
    void xaeroTrackerLetsPartyMembersTrackEachOther() throws Exception {
        ServerPlayer pia = host.login("Pia");
        ServerPlayer pat = host.login("Pat");
        ServerPlayer pez = host.login("Pez");
        party(host, "Pia", "Pat");
        SyncedPlayerTrackerSystemManager manager = new MinecraftServerData().getSyncedPlayerTrackerSystemManager();
        // The tracker system is registered by hand on a fresh server data object, so this part of
        // the test does not go through the mixin.
        manager.register("partyhud", new PartyHudSyncedPlayerTrackerSystem());

        // The level is 2 for oneself and for a party member, and 0 for a player outside the party.
        assertEquals(2, manager.getTrackingLevel(pia, pia));
        assertEquals(2, manager.getTrackingLevel(pia, pat));
        assertEquals(0, manager.getTrackingLevel(pia, pez));

        // The mixin that registers it on Xaero's server data is listed in the mixin config.
        String mixins = new String(getClass().getResourceAsStream("/partyhud.mixins.json").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(mixins.contains("\"talvevio.partyhud.mixin\"") && mixins.contains("\"xaero.MineraftServerDataInitializerMixin\""));
        // Class.forName throws if no class of that name can be loaded, which fails the test.
        Class.forName("talvevio.partyhud.mixin.xaero.MineraftServerDataInitializerMixin");
    }
}
