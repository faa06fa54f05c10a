/*
 * Keeps server-side parties as scoreboard teams whose names carry a fixed prefix. Leaders live in
 * PartyLeaderSavedData, a UUID-to-name registry lives in PartyMemberRegistrySavedData, and pending
 * invites sit in a static map keyed by the invited player. Invite, accept, kick, leave and
 * delegate operations change the team and the leader record, then push SyncPartyStateS2CPacket and
 * hardcore-revival status to online members, clear the state of anyone removed, and call the FTB
 * compat layer when it is enabled. Most of them finish by deleting prefixed teams that no longer
 * resolve to any member. Scoreboard entries are names, so members become UUIDs through online
 * players first and the registry second, and rememberPlayer runs along most paths so offline
 * members stay resolvable.
 */
package talvevio.partyhud.server;

import talvevio.partyhud.compat.ftb.PartyHudFtbCompat;
import talvevio.partyhud.compat.hardcorerevival.server.PartyHudHardcoreRevivalCompat;
import talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;
import talvevio.partyhud.network.packets.SyncHardcoreRevivalStatusS2CPacket;
import talvevio.partyhud.network.packets.SyncPartyStateS2CPacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.network.PacketDistributor;

public class PartyHudServerData {

    /**
     * Marks the teams created here; cleanupOrphanVanillaParties deletes only teams whose name
     * starts with it.
     */
    private static final String TEAM_PREFIX = "partyhud_";
    /**
     * Party display names are cut to this many chars after trimming; see sanitizePartyName.
     */
    private static final int MAX_PARTY_NAME_LENGTH = 32;

    /**
     * Maps invited player to inviter, so a player holds at most one pending invite and a later
     * addInvite for the same target replaces the stored inviter. Held only in this static map,
     * never in saved data.
     */
    private static final Map<UUID, UUID> PENDING_INVITES = new HashMap<>();

    public static void addInvite(UUID inviterId, UUID invitedId) {
        // Null ids are skipped so the map never holds a null value, which the equals call in
        // cancelInvitesFrom depends on.
        if (inviterId == null || invitedId == null) return;
        PENDING_INVITES.put(invitedId, inviterId);
    }

    /**
     * Removes and returns the inviter only when it matches the expected one; a mismatched id
     * returns null and leaves the stored invite in place, so answering an outdated notification
     * cannot consume the current invite.
     */
    public static UUID consumeInvite(UUID invitedId, UUID expectedInviterId) {
        UUID stored = PENDING_INVITES.get(invitedId);
        if (stored == null || !stored.equals(expectedInviterId)) {
            return null;
        }
        PENDING_INVITES.remove(invitedId);
        return stored;
    }

    /**
     * Drops every invite this player sent; used when they leave or are kicked.
     */
    public static void cancelInvitesFrom(UUID inviterId) {
        if (inviterId == null) return;
        PENDING_INVITES.entrySet().removeIf(e -> e.getValue().equals(inviterId));
    }

    public static void cancelInvitesTo(UUID invitedId) {
        if (invitedId == null) return;
        PENDING_INVITES.remove(invitedId);
    }

    /**
     * Works only while the asked-about player is online, because the team is read from the live
     * player; an offline member yields null even though the leader record is persisted.
     */
    public static UUID getLeader(UUID playerId, ServerPlayer anyPlayerOnServer) {
        if (playerId == null || anyPlayerOnServer == null || anyPlayerOnServer.level().getServer() == null) {
            return null;
        }

        MinecraftServer server = anyPlayerOnServer.level().getServer();
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(playerId);
        if (targetPlayer == null) return null;

        PlayerTeam team = getVanillaParty(targetPlayer);
        if (team == null) return null;

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(anyPlayerOnServer.level());
        return leaders.getLeader(team.getName());
    }

    public static boolean isLeader(ServerPlayer player) {
        if (player == null) return false;

        PlayerTeam team = getVanillaParty(player);
        if (team == null) return false;

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(player.level());
        return leaders.isLeader(team.getName(), player.getUUID());
    }

    /**
     * Includes offline members whose scoreboard name the registry still maps; unresolvable names
     * are left out. The returned set is unmodifiable, so callers must copy it before changing it.
     */
    public static Set<UUID> getPartyOf(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) {
            return Collections.emptySet();
        }

        PlayerTeam team = getVanillaParty(player);
        if (team == null) return Collections.emptySet();

        Set<UUID> members = resolveAllMemberUuids(team, player.level().getServer());
        return members.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(members);
    }

    /**
     * Refuses, and resends the creator's current state, when they are on any scoreboard team,
     * since getVanillaParty accepts every PlayerTeam and not only prefixed ones.
     */
    public static boolean createParty(ServerPlayer creator, String partyDisplayName) {
        if (creator == null) return false;

        MinecraftServer server = creator.level().getServer();
        if (server == null) return false;

        if (getVanillaParty(creator) != null) {
            creator.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
            syncPartyStateToPlayer(creator);
            return false;
        }

        rememberPlayer(creator);

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(creator.level());

        // Null or blank names become the default party name and long ones are cut to 32 chars
        // before the team is built.
        String visibleName = sanitizePartyName(partyDisplayName, creator);
        PlayerTeam team = createVanillaParty(scoreboard, creator, visibleName);
        leaders.setLeader(team.getName(), creator.getUUID());

        syncPartyToMembers(team, server);
        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaPartyCreated(creator, team);
        }
        cleanupOrphanVanillaParties(server);
        return true;
    }

    /**
     * An inviter without a team first founds one with the default name through createParty, so the
     * first invite also creates the party; after that the checks run in order: inviter is leader,
     * target is on no team, target has no pending invite.
     */
    public static boolean sendInvite(ServerPlayer inviter, ServerPlayer invited) {
        if (inviter == null || invited == null) return false;
        if (inviter.level().getServer() == null || invited.level().getServer() == null) return false;

        rememberPlayer(inviter);
        rememberPlayer(invited);

        if (inviter.getUUID().equals(invited.getUUID())) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.cannot_invite_self"));
            return false;
        }

        PlayerTeam inviterTeam = getVanillaParty(inviter);
        if (inviterTeam == null) {
            String fallbackPartyName = defaultPartyName(inviter);
            if (!createParty(inviter, fallbackPartyName)) {
                return false;
            }
            inviterTeam = getVanillaParty(inviter);
            if (inviterTeam == null) {
                return false;
            }
        }

        if (!isLeader(inviter)) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return false;
        }

        if (getVanillaParty(invited) != null) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.target_in_party"));
            return false;
        }

        // Any pending invite blocks, even one from a different leader, until it is accepted,
        // declined or cancelled.
        if (PENDING_INVITES.containsKey(invited.getUUID())) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_already_pending"));
            return false;
        }

        addInvite(inviter.getUUID(), invited.getUUID());

        PacketDistributor.sendToPlayer(
                invited,
                new PartyInviteNotificationS2CPacket(inviter.getUUID(), inviter.getName().getString())
        );

        inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_sent", invited.getName()));
        return true;
    }

    /**
     * Unlike createParty, a leader without a team gets one here directly, with no already-in-party
     * message and no FTB creation hook, and is recorded as its leader. A member on any team is
     * refused. After the add, all invites to the member are dropped, the whole party is resynced
     * and the joiner gets a state built from their own view.
     */
    public static void createOrAddToParty(ServerPlayer leader, ServerPlayer newMember) {
        if (leader == null || newMember == null) return;

        rememberPlayer(leader);
        rememberPlayer(newMember);

        MinecraftServer server = leader.level().getServer();
        if (server == null) return;

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(leader.level());

        PlayerTeam leaderTeam = getVanillaParty(leader);
        PlayerTeam memberTeam = getVanillaParty(newMember);

        if (leaderTeam == null) {
            leaderTeam = createVanillaParty(scoreboard, leader, defaultPartyName(leader));
            leaders.setLeader(leaderTeam.getName(), leader.getUUID());
        }

        if (!leaders.isLeader(leaderTeam.getName(), leader.getUUID())) {
            leader.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return;
        }

        if (memberTeam != null) {
            leader.sendSystemMessage(Component.translatable("partyhud.chat.target_in_party"));
            return;
        }

        scoreboard.addPlayerToTeam(newMember.getScoreboardName(), leaderTeam);
        cancelInvitesTo(newMember.getUUID());

        syncPartyToMembers(leaderTeam, server);
        syncPartyStateToPlayer(newMember);
        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberAdded(leader, newMember);
        }
        cleanupOrphanVanillaParties(server);
    }

    /**
     * Only the already-in-party case is checked before the invite is consumed, and it also wipes
     * that invite. Once consumed, the invite is gone even if the inviter then proves offline or no
     * longer leader, so the player needs a fresh invite.
     */
    public static void acceptInvite(ServerPlayer invited, UUID inviterId) {
        if (invited == null) return;

        rememberPlayer(invited);

        if (getVanillaParty(invited) != null) {
            cancelInvitesTo(invited.getUUID());
            invited.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
            syncPartyStateToPlayer(invited);
            return;
        }

        UUID storedInviter = consumeInvite(invited.getUUID(), inviterId);
        if (storedInviter == null) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invite_expired"));
            return;
        }

        MinecraftServer server = invited.level().getServer();
        if (server == null) return;

        ServerPlayer inviter = server.getPlayerList().getPlayer(storedInviter);
        if (inviter == null) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.inviter_offline"));
            return;
        }

        // The inviter may have left the party or handed over leadership after sending the invite.
        if (getVanillaParty(inviter) == null || !isLeader(inviter)) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invite_expired"));
            return;
        }

        createOrAddToParty(inviter, invited);

        inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_accepted", invited.getName()));
        invited.sendSystemMessage(Component.translatable("partyhud.chat.joined_party", inviter.getName()));
    }

    /**
     * The invite is removed only when the stored inviter matches, but both decline messages are
     * still sent when nothing matched.
     */
    public static void declineInvite(ServerPlayer invited, UUID inviterId) {
        if (invited == null) return;

        UUID stored = PENDING_INVITES.get(invited.getUUID());
        if (stored != null && stored.equals(inviterId)) {
            PENDING_INVITES.remove(invited.getUUID());
        }

        MinecraftServer server = invited.level().getServer();
        if (server == null) return;

        ServerPlayer inviter = server.getPlayerList().getPlayer(inviterId);
        if (inviter != null) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_declined", invited.getName()));
        }

        invited.sendSystemMessage(Component.translatable("partyhud.chat.you_declined"));
    }

    /**
     * Only the recorded leader may delegate, and only to a UUID among the party's resolvable
     * members, which can include offline players known to the registry. The new leader is saved
     * and the party resynced; the chat name falls back to Unknown when neither an online player
     * nor the registry knows the UUID.
     */
    public static boolean delegateLeader(ServerPlayer actor, UUID newLeaderId) {
        if (actor == null) return false;

        PlayerTeam team = getVanillaParty(actor);
        if (team == null) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.no_party"));
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(actor.level());
        String teamName = team.getName();

        UUID currentLeaderId = leaders.getLeader(teamName);
        if (currentLeaderId == null || !currentLeaderId.equals(actor.getUUID())) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return false;
        }

        Set<UUID> members = getPartyOf(actor);
        if (!members.contains(newLeaderId)) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.invalid_delegate"));
            return false;
        }

        leaders.setLeader(teamName, newLeaderId);
        syncPartyToMembers(team, actor.level().getServer());
        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaLeaderChanged(actor, newLeaderId);
        }

        String newLeaderName = resolveNameByUuid(actor.level().getServer(), newLeaderId);
        actor.sendSystemMessage(Component.translatable(
                "partyhud.chat.delegated_leader",
                Component.literal(newLeaderName != null ? newLeaderName : "Unknown")
        ));

        cleanupOrphanVanillaParties(actor.level().getServer());
        return true;
    }

    /**
     * Both players must be online and on the very same team object. The leader check comes before
     * the self check, so a non-leader naming themselves gets not_leader.
     */
    public static boolean kickMember(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) return false;

        rememberPlayer(actor);
        rememberPlayer(target);

        PlayerTeam actorTeam = getVanillaParty(actor);
        PlayerTeam targetTeam = getVanillaParty(target);

        if (actorTeam == null || targetTeam == null || actorTeam != targetTeam) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.not_in_same_party"));
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(actor.level());
        if (!leaders.isLeader(actorTeam.getName(), actor.getUUID())) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return false;
        }

        if (actor.getUUID().equals(target.getUUID())) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.cannot_kick_self"));
            return false;
        }

        MinecraftServer server = actor.level().getServer();
        if (server == null) return false;

        ServerScoreboard scoreboard = server.getScoreboard();
        // Removal comes first so that the favorites purge and the resync below see only the
        // remaining members, and the kicked player is not sent the party state.
        scoreboard.removePlayerFromTeam(target.getScoreboardName(), actorTeam);

        cancelInvitesTo(target.getUUID());
        // Both directions are cleared: an old invite cannot bring the kicked player back, and
        // invites they sent stop working.
        cancelInvitesFrom(target.getUUID());
        purgeRemovedMemberFromPartyFavorites(server, actorTeam, target.getUUID());

        syncPartyToMembers(actorTeam, server);
        // The kicked player's view is emptied separately because they are no longer on the team
        // being synced.
        clearPartyState(target);
        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberRemoved(actor, target.getUUID());
        }
        cleanupOrphanVanillaParties(server);

        actor.sendSystemMessage(Component.translatable("partyhud.chat.kicked_player", target.getName()));
        target.sendSystemMessage(Component.translatable("partyhud.chat.you_were_kicked", actor.getName()));
        return true;
    }

    /**
     * If no member resolves after removal, the team and its leader record are deleted. Otherwise a
     * leaving leader is replaced by the first UUID the remaining-member resolution yields.
     */
    public static void removeFromParty(ServerPlayer member) {
        if (member == null) return;

        rememberPlayer(member);

        PlayerTeam team = getVanillaParty(member);
        if (team == null) return;

        MinecraftServer server = member.level().getServer();
        if (server == null) return;

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(member.level());

        String teamName = team.getName();
        boolean wasLeader = leaders.isLeader(teamName, member.getUUID());

        scoreboard.removePlayerFromTeam(member.getScoreboardName(), team);
        cancelInvitesTo(member.getUUID());
        cancelInvitesFrom(member.getUUID());
        purgeRemovedMemberFromPartyFavorites(server, team, member.getUUID());

        // Resolved after removal. Names that neither an online player nor the registry maps do not
        // count, so such a team is treated as empty and deleted.
        Set<UUID> remainingMembers = resolveAllMemberUuids(team, server);

        if (remainingMembers.isEmpty()) {
            leaders.removeTeam(teamName);
            scoreboard.removePlayerTeam(team);
            clearPartyState(member);
            if (PartyHudFtbCompat.isEnabled()) {
                PartyHudFtbCompat.onVanillaMemberRemoved(member, member.getUUID());
            }
            cleanupOrphanVanillaParties(server);
            return;
        }

        if (wasLeader) {
            // Order follows the team's player collection; with remaining members resolved as [B,
            // C], B becomes leader.
            UUID nextLeaderId = remainingMembers.iterator().next();
            leaders.setLeader(teamName, nextLeaderId);
            if (PartyHudFtbCompat.isEnabled()) {
                PartyHudFtbCompat.onVanillaLeaderChanged(member, nextLeaderId);
            }
        }

        syncPartyToMembers(team, server);
        clearPartyState(member);
        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberRemoved(member, member.getUUID());
        }
        cleanupOrphanVanillaParties(server);
    }

    /**
     * Member names come from the scoreboard entries, and the player is always added in case their
     * own entry did not resolve. A missing leader record, or one naming a non-member, is replaced
     * by this player and saved. For example, if the recorded leader is no longer on the team, the
     * next call for any member makes that member leader.
     */
    public static void syncPartyStateToPlayer(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) return;

        rememberPlayer(player);

        PlayerTeam team = getVanillaParty(player);
        if (team == null) {
            clearPartyState(player);
            return;
        }

        MinecraftServer server = player.level().getServer();

        Map<UUID, String> names = resolveAllMemberNames(team, server);
        LinkedHashSet<UUID> partyMembers = new LinkedHashSet<>(names.keySet());
        partyMembers.add(player.getUUID());
        // A name already taken from the scoreboard entry is kept; the live name fills in only when
        // the entry did not resolve.
        names.putIfAbsent(player.getUUID(), player.getName().getString());

        if (partyMembers.isEmpty()) {
            clearPartyState(player);
            return;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(player.level());
        UUID leaderId = leaders.getLeader(team.getName());
        if (leaderId == null || !partyMembers.contains(leaderId)) {
            leaderId = player.getUUID();
            leaders.setLeader(team.getName(), leaderId);
        }

        // Derived from the team name, so each sync of the same team sends the same party id.
        UUID partyId = uuidFromTeam(team);
        String partyDisplayName = getPartyDisplayName(team);

        PacketDistributor.sendToPlayer(
                player,
                new SyncPartyStateS2CPacket(
                        partyId,
                        leaderId,
                        new ArrayList<>(partyMembers),
                        names,
                        partyDisplayName
                )
        );

        syncHardcoreRevivalStatesToViewer(player, partyMembers);
    }

    /**
     * Sends one identical state to each online member, with the leader as stored. Unlike
     * syncPartyStateToPlayer it does not repair a missing leader, so the packet can carry a null
     * leader. Offline members stay in the list but receive nothing, and nothing is sent when no
     * member resolves.
     */
    public static void syncPartyToMembers(PlayerTeam team, MinecraftServer server) {
        if (team == null || server == null) return;

        Set<UUID> allMembers = resolveAllMemberUuids(team, server);
        if (allMembers.isEmpty()) return;

        Map<UUID, String> names = resolveAllMemberNames(team, server);
        List<UUID> list = new ArrayList<>(allMembers);

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(server.overworld());
        UUID leaderId = leaders.getLeader(team.getName());

        UUID partyId = uuidFromTeam(team);
        String partyDisplayName = getPartyDisplayName(team);

        Set<UUID> onlineMemberIds = resolveOnlineMemberUuids(team, server);
        for (UUID onlineMemberId : onlineMemberIds) {
            ServerPlayer sp = server.getPlayerList().getPlayer(onlineMemberId);
            if (sp != null) {
                PacketDistributor.sendToPlayer(
                        sp,
                        new SyncPartyStateS2CPacket(
                                partyId,
                                leaderId,
                                list,
                                names,
                                partyDisplayName
                        )
                );
                syncHardcoreRevivalStatesToViewer(sp, allMembers);
            }
        }
    }

    /**
     * Refreshes revival statuses for each online player who has a party, one packet per other
     * member.
     */
    public static void syncHardcoreRevivalStates(MinecraftServer server) {
        if (server == null) return;

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            Set<UUID> partyMembers = getPartyOf(viewer);
            if (partyMembers.isEmpty()) continue;
            syncHardcoreRevivalStatesToViewer(viewer, partyMembers);
        }
    }

    /**
     * Any scoreboard team counts, including teams made by commands or other mods, so callers treat
     * a player on such a team as already in a party.
     */
    public static PlayerTeam getVanillaParty(ServerPlayer player) {
        return player != null && player.getTeam() instanceof PlayerTeam team ? team : null;
    }

    /**
     * Sends a party state with null ids and empty collections plus an empty favorites list,
     * replacing both on the client.
     */
    public static void clearPartyState(ServerPlayer player) {
        if (player == null) return;

        PacketDistributor.sendToPlayer(
                player,
                new SyncPartyStateS2CPacket(
                        null,
                        null,
                        List.of(),
                        Map.of(),
                        ""
                )
        );

        PacketDistributor.sendToPlayer(
                player,
                new SyncFavoritesS2CPacket(List.of())
        );
    }

    /**
     * Stores this player's UUID and current name, which lets their scoreboard entry resolve to a
     * UUID while they are offline.
     */
    public static void rememberPlayer(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) return;
        PartyMemberRegistrySavedData.get(player.level())
                .remember(player.getUUID(), player.getName().getString());
    }

    /**
     * Deletes each prefixed team with no resolvable member, together with its leader record;
     * unprefixed teams are never touched. Teams are collected first and removed after the loop, so
     * the scoreboard's team collection is not changed while it is iterated.
     */
    public static void cleanupOrphanVanillaParties(MinecraftServer server) {
        if (server == null) return;

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(server.overworld());

        List<PlayerTeam> toRemove = new ArrayList<>();

        for (PlayerTeam team : scoreboard.getPlayerTeams()) {
            if (team == null) continue;

            String name = team.getName();
            if (name == null || !name.startsWith(TEAM_PREFIX)) continue;

            Set<UUID> members = resolveAllMemberUuids(team, server);
            if (members.isEmpty()) {
                toRemove.add(team);
            }
        }

        for (PlayerTeam team : toRemove) {
            leaders.removeTeam(team.getName());
            scoreboard.removePlayerTeam(team);
        }
    }

    /**
     * Each remaining member loses the removed player as a favorite, and online ones get their new
     * list.
     */
    private static void purgeRemovedMemberFromPartyFavorites(MinecraftServer server, PlayerTeam team, UUID removedMemberId) {
        if (server == null || team == null || removedMemberId == null) return;

        PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(server.overworld());
        Set<UUID> remainingMembers = resolveAllMemberUuids(team, server);
        // Callers remove the player from the team first; this remove still drops the id if it
        // resolved anyway, and it works because resolveAllMemberUuids returns a new mutable set.
        remainingMembers.remove(removedMemberId);

        for (UUID ownerId : remainingMembers) {
            favData.removeFavorite(ownerId, removedMemberId);
            syncFavoritesToPlayer(server, ownerId);
        }
    }

    /**
     * Offline owners are skipped; their saved favorites were already updated by the caller.
     */
    private static void syncFavoritesToPlayer(MinecraftServer server, UUID ownerId) {
        if (server == null || ownerId == null) return;

        ServerPlayer player = server.getPlayerList().getPlayer(ownerId);
        if (player == null) return;

        PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(player.level());
        List<UUID> favList = new ArrayList<>(favData.getFavorites(player.getUUID()));

        PacketDistributor.sendToPlayer(
                player,
                new SyncFavoritesS2CPacket(favList)
        );
    }

    /**
     * Sends one packet per member other than the viewer. Offline members and members not needing
     * help are sent 0 ticks, so each member's entry is overwritten even when nothing is wrong.
     */
    private static void syncHardcoreRevivalStatesToViewer(ServerPlayer viewer, Set<UUID> partyMembers) {
        if (viewer == null || partyMembers == null || partyMembers.isEmpty()) return;

        MinecraftServer server = viewer.level().getServer();
        if (server == null) return;

        for (UUID memberId : partyMembers) {
            if (memberId == null || memberId.equals(viewer.getUUID())) continue;

            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(memberId);
            int ticksLeft = 0;
            if (targetPlayer != null && PartyHudHardcoreRevivalCompat.needsHelp(targetPlayer)) {
                ticksLeft = PartyHudHardcoreRevivalCompat.ticksLeft(targetPlayer);
            }

            PacketDistributor.sendToPlayer(
                    viewer,
                    new SyncHardcoreRevivalStatusS2CPacket(memberId, ticksLeft)
            );
        }
    }

    /**
     * Picks partyhud_<uuid>, then partyhud_<uuid>_2, _3 and so on, while the candidate exists and
     * still has players. For example, if the first name belongs to a team the leader left under a
     * delegated leader, and the _2 team exists but is empty, that empty _2 team is replaced by a
     * fresh one. The display name is sanitized again before it is set.
     */
    private static PlayerTeam createVanillaParty(ServerScoreboard scoreboard, ServerPlayer leader, String partyDisplayName) {
        String teamName = buildTeamName(leader.getUUID());
        // The leader's old team may still hold members under a delegated leader: keep it and take the next free name.
        for (int i = 2; scoreboard.getPlayerTeam(teamName) != null && !scoreboard.getPlayerTeam(teamName).getPlayers().isEmpty(); i++) {
            teamName = buildTeamName(leader.getUUID()) + "_" + i;
        }

        // A team that still exists here has no players; removing it frees the name for
        // addPlayerTeam and drops its stale leader record.
        PlayerTeam existing = scoreboard.getPlayerTeam(teamName);
        if (existing != null) {
            PartyLeaderSavedData.get(leader.level()).removeTeam(existing.getName());
            scoreboard.removePlayerTeam(existing);
        }

        PlayerTeam team = scoreboard.addPlayerTeam(teamName);
        team.setDisplayName(Component.literal(sanitizePartyName(partyDisplayName, leader)));
        scoreboard.addPlayerToTeam(leader.getScoreboardName(), team);
        return team;
    }

    /**
     * Gives the empty string when the team has no display name.
     */
    private static String getPartyDisplayName(PlayerTeam team) {
        if (team == null || team.getDisplayName() == null) return "";
        String value = team.getDisplayName().getString();
        return value == null ? "" : value;
    }

    /**
     * For example, "  Night Raid  " becomes "Night Raid"; null or whitespace-only input becomes
     * "Party of " plus the creator's name; a trimmed 40-char name keeps its first 32 chars.
     */
    private static String sanitizePartyName(String rawName, ServerPlayer creator) {
        if (rawName == null) return defaultPartyName(creator);

        String cleaned = rawName.trim();
        if (cleaned.isEmpty()) return defaultPartyName(creator);

        if (cleaned.length() > MAX_PARTY_NAME_LENGTH) {
            cleaned = cleaned.substring(0, MAX_PARTY_NAME_LENGTH);
        }
        return cleaned;
    }

    private static String defaultPartyName(ServerPlayer creator) {
        return "Party of " + creator.getName().getString();
    }

    /**
     * Keeps the order of the team's player collection and drops names that neither an online
     * player nor the registry maps. Returns a new mutable set, even for null input.
     */
    private static Set<UUID> resolveAllMemberUuids(PlayerTeam team, MinecraftServer server) {
        LinkedHashSet<UUID> result = new LinkedHashSet<>();
        if (team == null || server == null) return result;

        for (String playerName : team.getPlayers()) {
            UUID resolved = resolveUuidByScoreboardName(server, playerName);
            if (resolved != null) {
                result.add(resolved);
            }
        }
        return result;
    }

    /**
     * Each value is the scoreboard entry name itself, not a freshly looked-up player name.
     */
    private static Map<UUID, String> resolveAllMemberNames(PlayerTeam team, MinecraftServer server) {
        LinkedHashMap<UUID, String> result = new LinkedHashMap<>();
        if (team == null || server == null) return result;

        for (String playerName : team.getPlayers()) {
            UUID uuid = resolveUuidByScoreboardName(server, playerName);
            if (uuid != null) {
                result.put(uuid, playerName);
            }
        }
        return result;
    }

    /**
     * An online match wins and refreshes the registry; otherwise the registry's last remembered
     * mapping decides. Blank names resolve to null.
     */
    private static UUID resolveUuidByScoreboardName(MinecraftServer server, String name) {
        if (server == null || name == null || name.isBlank()) return null;

        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            rememberPlayer(online);
            return online.getUUID();
        }

        return PartyMemberRegistrySavedData.get(server.overworld()).getUuid(name);
    }

    private static String resolveNameByUuid(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return null;

        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            rememberPlayer(online);
            return online.getName().getString();
        }

        return PartyMemberRegistrySavedData.get(server.overworld()).getName(uuid);
    }

    /**
     * Returns only online members, in team order, remembering each as a side effect. Unlike the
     * other resolvers it has no null guard, so team and server must be non-null.
     */
    private static Set<UUID> resolveOnlineMemberUuids(PlayerTeam team, MinecraftServer server) {
        return team.getPlayers().stream()
                .map(server.getPlayerList()::getPlayerByName)
                .filter(Objects::nonNull)
                .peek(PartyHudServerData::rememberPlayer)
                .map(Entity::getUUID)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * A name-based UUID built from the team name's UTF-8 bytes, so the same team name always gives
     * the same party id.
     */
    private static UUID uuidFromTeam(PlayerTeam team) {
        return UUID.nameUUIDFromBytes(team.getName().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A creator UUID u gives partyhud_u; createVanillaParty appends _2, _3 on a clash.
     */
    private static String buildTeamName(UUID creatorId) {
        return TEAM_PREFIX + creatorId;
    }
}
