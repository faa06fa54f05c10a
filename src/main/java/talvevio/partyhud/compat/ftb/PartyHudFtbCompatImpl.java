/*
 * Keeps each PartyHUD party, which is a vanilla scoreboard team, in step with an FTB Teams party
 * in both directions. The vanilla entry points (created, member added or removed, leader changed)
 * and the login reconciliation go through PartyHudFtbSyncGuard enter/exit pairs, then call one of
 * the two mirror methods. Each mirror method finds or creates its counterpart through the
 * name-to-id links in PartyLinkSavedData, then copies the display name, the members and the owner
 * or leader. Players who are offline are skipped in nearly every step, so a full sync only covers
 * online players.
 */
package talvevio.partyhud.compat.ftb;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartyLeaderSavedData;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Implementation of the PartyHUD / FTB Teams bidirectional bridge.
 */
public final class PartyHudFtbCompatImpl {

    private PartyHudFtbCompatImpl() {}

    /**
     * PartyHudFtbEvents.register keeps a registered flag, so calling init again adds no duplicate
     * listeners.
     */
    public static void init() {
        PartyHudFtbEvents.register();
    }

    /**
     * Mirrors a newly created vanilla party into FTB Teams.
     */
    public static void onVanillaPartyCreated(ServerPlayer owner, PlayerTeam vanillaTeam) {
        if (owner == null || vanillaTeam == null) return;
        // Nothing is mirrored unless enterVanilla returns true for this player, and the paired
        // exitVanilla sits in a finally block so it runs even when mirroring throws.
        if (!PartyHudFtbSyncGuard.enterVanilla(owner.getUUID())) return;
        try {
            Set<UUID> members = PartyHudServerData.getPartyOf(owner);
            // The creating owner is passed directly as the FTB leader, without looking up the
            // stored leader.
            mirrorVanillaPartyToFtb(owner.level().getServer(), vanillaTeam, owner.getUUID(), members);
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(owner.getUUID());
        }
    }

    /**
     * Mirrors the vanilla party into FTB Teams after a member was added.
     */
    public static void onVanillaMemberAdded(ServerPlayer leader, ServerPlayer added) {
        if (leader == null || added == null) return;

        PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(leader);
        if (vanillaTeam == null) return;

        if (!PartyHudFtbSyncGuard.enterVanilla(leader.getUUID())) return;
        try {
            // The caller is not assumed to be the leader: the stored leader is used when one is
            // known, and the caller only when the lookup gives null.
            UUID leaderId = PartyHudServerData.getLeader(leader.getUUID(), leader);
            if (leaderId == null) leaderId = leader.getUUID();

            Set<UUID> members = PartyHudServerData.getPartyOf(leader);
            mirrorVanillaPartyToFtb(leader.level().getServer(), vanillaTeam, leaderId, members);
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(leader.getUUID());
        }
    }

    /**
     * Re-syncs both sides after a vanilla party member was removed.
     */
    public static void onVanillaMemberRemoved(ServerPlayer actor, UUID removedId) {
        if (actor == null || removedId == null) return;

        if (!PartyHudFtbSyncGuard.enterVanilla(actor.getUUID())) return;
        try {
            MinecraftServer server = actor.level().getServer();
            // Returning here still runs the finally block, so the guard entry is always released.
            if (server == null) return;

            PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(actor);
            if (vanillaTeam != null) {
                UUID leaderId = PartyHudServerData.getLeader(actor.getUUID(), actor);
                if (leaderId == null) leaderId = actor.getUUID();

                Set<UUID> members = PartyHudServerData.getPartyOf(actor);
                mirrorVanillaPartyToFtb(server, vanillaTeam, leaderId, members);
            } else {
                // With no vanilla party left for the actor, the removal is pushed to FTB only when
                // the actor still belongs to an FTB party team.
                Optional<Team> ftbTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(actor.getUUID());
                if (ftbTeamOpt.isPresent() && ftbTeamOpt.get().isPartyTeam()) {
                    // This removes removedId from whatever FTB team it currently belongs to, which
                    // is found by lookup and is not necessarily the actor's team.
                    forceLeaveFtbParty(server, removedId);
                }
            }
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(actor.getUUID());
        }
    }

    /**
     * Called when leadership is transferred to a different UUID.
     */
    public static void onVanillaLeaderChanged(ServerPlayer actor, UUID newLeaderId) {
        if (actor == null || newLeaderId == null) return;

        if (!PartyHudFtbSyncGuard.enterVanilla(actor.getUUID())) return;
        try {
            PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(actor);
            if (vanillaTeam == null) return;

            Set<UUID> members = PartyHudServerData.getPartyOf(actor);
            mirrorVanillaPartyToFtb(actor.level().getServer(), vanillaTeam, newLeaderId, members);
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(actor.getUUID());
        }
    }

    /**
     * Reconciles the player's party state on login.
     */
    public static void onPlayerLogin(ServerPlayer player) {
        if (player == null) return;
        reconcilePlayer(player);
    }

    /**
     * Reconciles a single player between FTB Teams and vanilla PartyHUD.
     */
    public static void reconcilePlayer(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) return;

        MinecraftServer server = player.level().getServer();
        UUID playerId = player.getUUID();

        Optional<Team> ftbTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(player);
        PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(player);

        // Only FTB party teams count here; any other FTB team the player is in is treated as
        // having no party.
        boolean ftbHasParty = ftbTeamOpt.isPresent() && ftbTeamOpt.get().isPartyTeam();
        boolean vanillaHasParty = vanillaTeam != null;

        // If FTB has a party and vanilla has none, FTB is the source. If vanilla has one and FTB
        // does not, vanilla is the source. If both have one, the branch at the end lets FTB win.
        // If neither has one, nothing happens.
        if (ftbHasParty && !vanillaHasParty) {
            Team ftbTeam = ftbTeamOpt.get();
            if (!PartyHudFtbSyncGuard.enterFtb(ftbTeam.getId())) return;
            try {
                mirrorFtbPartyToVanilla(server, ftbTeam, playerId);
            } finally {
                PartyHudFtbSyncGuard.exitFtb(ftbTeam.getId());
            }
        } else if (!ftbHasParty && vanillaHasParty) {
            // The guard is taken on the player's own id, in the same way as the vanilla event
            // entry points.
            if (!PartyHudFtbSyncGuard.enterVanilla(playerId)) return;
            try {
                UUID leaderId = PartyHudServerData.getLeader(playerId, player);
                if (leaderId == null) leaderId = playerId;
                Set<UUID> members = PartyHudServerData.getPartyOf(player);
                mirrorVanillaPartyToFtb(server, vanillaTeam, leaderId, members);
            } finally {
                PartyHudFtbSyncGuard.exitVanilla(playerId);
            }
        } else if (ftbHasParty) {
            // When both sides have a party, the FTB state overwrites the vanilla party.
            Team ftbTeam = ftbTeamOpt.get();
            if (!PartyHudFtbSyncGuard.enterFtb(ftbTeam.getId())) return;
            try {
                mirrorFtbPartyToVanilla(server, ftbTeam, playerId);
            } finally {
                PartyHudFtbSyncGuard.exitFtb(ftbTeam.getId());
            }
        }
    }

    /**
     * Makes the linked FTB party match the vanilla party. It creates and links a new FTB party
     * when no link exists or the linked team no longer resolves. It returns early on any null
     * argument, an empty member set, or a leader who is offline.
     */
    public static void mirrorVanillaPartyToFtb(
            MinecraftServer server,
            PlayerTeam vanillaTeam,
            UUID leaderId,
            Set<UUID> vanillaMembers
    ) {
        if (server == null || vanillaTeam == null || leaderId == null) return;
        if (vanillaMembers == null || vanillaMembers.isEmpty()) return;

        ServerPlayer leader = server.getPlayerList().getPlayer(leaderId);
        // The leader must be online because createPartyTeam takes a ServerPlayer.
        if (leader == null) return;

        PartyLinkSavedData links = PartyLinkSavedData.get(server.overworld());

        // A stale link whose FTB team id no longer resolves gives null, so a fresh party is
        // created and the link is overwritten below.
        UUID linkedFtbId = links.getFtbIdByVanillaTeamName(vanillaTeam.getName());
        Team ftbTeam = linkedFtbId == null
                ? null
                : FTBTeamsAPI.api().getManager().getTeamByID(linkedFtbId).orElse(null);

        // With no display name, the internal scoreboard team name becomes the FTB party name.
        String displayName = vanillaTeam.getDisplayName() != null
                ? vanillaTeam.getDisplayName().getString()
                : vanillaTeam.getName();

        if (ftbTeam == null) {
            try {
                ftbTeam = FTBTeamsAPI.api().getManager()
                        .createPartyTeam(leader, displayName, null, null);
            } catch (CommandSyntaxException e) {
                // A creation failure is only logged to stderr. The method returns without linking,
                // so the next sync tries again.
                System.err.println("[PartyHud FTB Compat] Failed to create FTB party: " + e.getMessage());
                return;
            }
            if (ftbTeam == null) return;

            // The link is recorded before members are synced, so a later call finds this team
            // instead of creating another one.
            links.link(vanillaTeam.getName(), ftbTeam.getId());
        }

        syncNameVanillaToFtb(ftbTeam, displayName);
        // The name is set before the members, and members before ownership, inside
        // syncMembersVanillaToFtb.
        syncMembersVanillaToFtb(server, ftbTeam, leaderId, vanillaMembers);
    }

    /**
     * Makes the linked vanilla party match an FTB party team. triggeredBy must be online: it is
     * the fallback leader and the guard against running with no online context.
     */
    public static void mirrorFtbPartyToVanilla(MinecraftServer server, Team ftbTeam, UUID triggeredBy) {
        if (server == null || ftbTeam == null || !ftbTeam.isPartyTeam()) return;

        ServerPlayer trigger = server.getPlayerList().getPlayer(triggeredBy);
        if (trigger == null) return;

        // The owner is added because getMembers may leave it out. A copy is made so that the FTB
        // team's own collection is never changed.
        Set<UUID> ftbMembers = new LinkedHashSet<>(ftbTeam.getMembers());
        UUID ownerId = ftbTeam.getOwner();
        if (ownerId != null) {
            ftbMembers.add(ownerId);
        }
        if (ftbMembers.isEmpty()) return;

        // If the owner is offline or missing, the triggering player leads, and any vanilla party
        // is created under that player.
        ServerPlayer leader = ownerId == null
                ? null
                : server.getPlayerList().getPlayer(ownerId);

        // Fall back to the triggering player when the owner is offline.
        if (leader == null) {
            leader = trigger;
        }

        PartyLinkSavedData links = PartyLinkSavedData.get(server.overworld());

        // The lookup goes by scoreboard team name. If a linked team was removed from the
        // scoreboard, it resolves to null and a new party is created.
        String linkedVanillaName = links.getVanillaTeamNameByFtbId(ftbTeam.getId());
        PlayerTeam vanillaTeam = linkedVanillaName == null
                ? null
                : server.getScoreboard().getPlayerTeam(linkedVanillaName);

        String displayName = ftbTeam.getProperty(TeamProperties.DISPLAY_NAME);
        if (displayName == null || displayName.isBlank()) {
            // A blank or missing FTB name becomes, for example, "Party of Steve" for a leader
            // whose profile name is Steve.
            displayName = "Party of " + leader.getGameProfile().name();
        }

        if (vanillaTeam == null) {
            // createParty does not return the team, so it is read back afterwards. A null result
            // means creation failed and nothing is linked.
            PartyHudServerData.createParty(leader, displayName);
            vanillaTeam = PartyHudServerData.getVanillaParty(leader);
            if (vanillaTeam == null) return;

            links.link(vanillaTeam.getName(), ftbTeam.getId());
        }

        // The display name is rewritten on every mirror, even when it is unchanged.
        vanillaTeam.setDisplayName(Component.literal(displayName));

        syncMembersFtbToVanilla(server, vanillaTeam, leader, ftbMembers);

        if (ownerId != null) {
            // The FTB owner is stored as leader even when offline. The online fallback leader only
            // drives the membership calls above.
            PartyLeaderSavedData.get(server.overworld()).setLeader(vanillaTeam.getName(), ownerId);
        }

        // HUD state is pushed only to members who are online once membership has settled.
        syncVanillaHudForMembers(server, vanillaTeam);
    }

    private static void syncNameVanillaToFtb(Team ftbTeam, String newName) {
        if (ftbTeam == null || newName == null) return;

        String current = ftbTeam.getProperty(TeamProperties.DISPLAY_NAME);

        // Writing happens only on a change. When current is null, equals returns false, so the
        // name is set.
        if (!newName.equals(current)) {
            ftbTeam.setProperty(TeamProperties.DISPLAY_NAME, newName);
        }
    }

    /**
     * Adds vanilla members missing from FTB, removes FTB members missing from vanilla, and then
     * moves FTB ownership to the vanilla leader. For example, vanilla {A,B,C} with leader A
     * against FTB members {A,D} with owner A gives joins for B and C, a leave for D, and no
     * transfer.
     */
    private static void syncMembersVanillaToFtb(
            MinecraftServer server,
            Team ftbTeam,
            UUID vanillaLeaderId,
            Set<UUID> vanillaMembers
    ) {
        // This snapshot is taken before any joins, so players joined below are not considered by
        // the removal loop.
        Set<UUID> ftbMembers = new LinkedHashSet<>(ftbTeam.getMembers());
        UUID currentFtbOwner = ftbTeam.getOwner();
        if (currentFtbOwner != null) {
            ftbMembers.add(currentFtbOwner);
        }

        for (UUID member : vanillaMembers) {
            if (ftbMembers.contains(member)) continue;
            // The leader is never force-joined, and the ownership transfer below only works when
            // the leader already belongs to the team.
            if (member.equals(vanillaLeaderId)) continue;

            forceJoinFtbParty(server, ftbTeam, member);
        }

        for (UUID old : Set.copyOf(ftbMembers)) {
            if (vanillaMembers.contains(old)) continue;
            // The vanilla leader is never removed from FTB, even when it is missing from
            // vanillaMembers.
            if (old.equals(vanillaLeaderId)) continue;

            forceLeaveFtbParty(server, old);
        }

        // getOwner is read again here, after any joins or leaves that came before it.
        if (!vanillaLeaderId.equals(ftbTeam.getOwner())) {
            transferFtbOwnership(server, ftbTeam, vanillaLeaderId);
        }
    }

    /**
     * Only online players are moved in either direction. Offline players are missing from the
     * resolved vanilla set and are skipped when adding or removing, so they stay wherever they
     * are.
     */
    private static void syncMembersFtbToVanilla(
            MinecraftServer server,
            PlayerTeam vanillaTeam,
            ServerPlayer leader,
            Set<UUID> ftbMembers
    ) {
        // Team entries are player names mapped to UUIDs through the online player list.
        Set<UUID> vanillaMembers = resolveVanillaMembers(server, vanillaTeam);

        for (UUID member : ftbMembers) {
            if (vanillaMembers.contains(member)) continue;

            ServerPlayer playerToAdd = server.getPlayerList().getPlayer(member);
            if (playerToAdd == null) continue;

            // The leader already owns or belongs to the vanilla party, so adding it to itself is
            // skipped.
            if (member.equals(leader.getUUID())) continue;

            // Each addition goes through the leader, so the leader's party is the one that grows.
            PartyHudServerData.createOrAddToParty(leader, playerToAdd);
        }

        for (UUID old : Set.copyOf(vanillaMembers)) {
            if (ftbMembers.contains(old)) continue;

            ServerPlayer playerToRemove = server.getPlayerList().getPlayer(old);
            if (playerToRemove == null) continue;

            // Removal acts on the player, not on this team, through removeFromParty.
            PartyHudServerData.removeFromParty(playerToRemove);
        }
    }

    private static void forceJoinFtbParty(MinecraftServer server, Team ftbTeam, UUID memberId) {
        // Joining requires an online member and a party team. Any failure is logged, and the rest
        // of the sync continues.
        if (server == null || ftbTeam == null || memberId == null || !ftbTeam.isPartyTeam()) return;

        ServerPlayer member = server.getPlayerList().getPlayer(memberId);
        if (member == null) return;

        if (ftbTeam instanceof PartyTeam partyTeam) {
            try {
                partyTeam.join(member);
            } catch (Exception e) {
                System.err.println("[PartyHud FTB Compat] Failed to join FTB party: " + e.getMessage());
            }
        }
    }

    private static void forceLeaveFtbParty(MinecraftServer server, UUID memberId) {
        if (server == null || memberId == null) return;

        // The team is found by the member's id rather than passed in, so the player leaves
        // whichever party they are actually in. A player who is in no team is a no-op.
        FTBTeamsAPI.api().getManager().getTeamForPlayerID(memberId).ifPresent(team -> {
            if (team instanceof PartyTeam partyTeam) {
                try {
                    partyTeam.leave(memberId);
                } catch (Exception e) {
                    System.err.println("[PartyHud FTB Compat] Failed to leave FTB party: " + e.getMessage());
                }
            }
        });
    }

    private static void transferFtbOwnership(MinecraftServer server, Team ftbTeam, UUID newOwnerId) {
        if (server == null || ftbTeam == null || newOwnerId == null) return;
        if (!(ftbTeam instanceof PartyTeam partyTeam)) return;

        // Both the current and the new owner must be online. The current owner's command source is
        // used to authorise the transfer.
        ServerPlayer currentOwner = server.getPlayerList().getPlayer(ftbTeam.getOwner());
        ServerPlayer newOwner = server.getPlayerList().getPlayer(newOwnerId);

        if (newOwner == null || currentOwner == null) {
            return;
        }

        CommandSourceStack source = currentOwner.createCommandSourceStack();

        try {
            // The target is built from the new owner's UUID and profile name.
            NameAndId target = new NameAndId(
                    newOwner.getUUID(),
                    newOwner.getGameProfile().name()
            );

            partyTeam.transferOwnership(source, target);
        } catch (Exception e) {
            System.err.println("[PartyHud FTB Compat] Failed to transfer FTB party ownership: " + e.getMessage());
        }
    }

    /**
     * Returns UUIDs of online team members in the team's own order. The set is empty when either
     * argument is null.
     */
    private static Set<UUID> resolveVanillaMembers(MinecraftServer server, PlayerTeam vanillaTeam) {
        Set<UUID> out = new LinkedHashSet<>();
        if (server == null || vanillaTeam == null) return out;

        for (String name : vanillaTeam.getPlayers()) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(name);
            if (player != null) {
                out.add(player.getUUID());
            }
        }

        return out;
    }

    /**
     * Only online players listed on the scoreboard team receive the refreshed party state.
     */
    private static void syncVanillaHudForMembers(MinecraftServer server, PlayerTeam vanillaTeam) {
        if (server == null || vanillaTeam == null) return;

        for (String name : vanillaTeam.getPlayers()) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(name);
            if (player != null) {
                PartyHudServerData.syncPartyStateToPlayer(player);
            }
        }
    }
}
