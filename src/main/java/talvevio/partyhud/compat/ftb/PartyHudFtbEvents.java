/*
 * Turns FTB Teams events into PartyHUD reconciliation. register adds one NeoForge listener for
 * each FTB event type. The registered flag stops a second call from adding the listeners twice.
 * Each handler first checks PartyHudFtbCompat.isEnabled. It then reconciles the acting player and
 * the online members and owners of every team involved, and for each player pushes the party state
 * to their HUD. The same player may be reconciled more than once in one event, for example as the
 * actor and again as a member.
 */
package talvevio.partyhud.compat.ftb;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamDeletedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPlayerLoggedInEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.ftb.mods.ftbteams.api.neoforge.FTBTeamsEvent;

import talvevio.partyhud.server.PartyHudServerData;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

public final class PartyHudFtbEvents {

    /**
     * This is set on the first register call and never cleared, so later calls return at once.
     */
    private static boolean registered = false;

    private PartyHudFtbEvents() {}

    public static void register() {
        if (registered) return;
        registered = true;

        NeoForge.EVENT_BUS.addListener(FTBTeamsEvent.TeamPlayerLoggedIn.class, PartyHudFtbEvents::onPlayerLoggedInAfterTeam);
        NeoForge.EVENT_BUS.addListener(FTBTeamsEvent.TeamCreated.class, PartyHudFtbEvents::onTeamCreated);
        NeoForge.EVENT_BUS.addListener(FTBTeamsEvent.PlayerJoinedPartyTeam.class, PartyHudFtbEvents::onPlayerJoinedParty);
        NeoForge.EVENT_BUS.addListener(FTBTeamsEvent.PlayerLeftPartyTeam.class, PartyHudFtbEvents::onPlayerLeftParty);
        NeoForge.EVENT_BUS.addListener(FTBTeamsEvent.PlayerChangedTeam.class, PartyHudFtbEvents::onPlayerChangedTeam);
        NeoForge.EVENT_BUS.addListener(FTBTeamsEvent.PlayerTransferredOwnership.class, PartyHudFtbEvents::onOwnershipTransferred);
        NeoForge.EVENT_BUS.addListener(
                FTBTeamsEvent.TeamPropertiesChanged.class,
                PartyHudFtbEvents::onPropertiesChanged
        );
        NeoForge.EVENT_BUS.addListener(
                FTBTeamsEvent.TeamDeleted.class,
                PartyHudFtbEvents::onTeamDeleted
        );
    }

    private static void onPlayerLoggedInAfterTeam(FTBTeamsEvent.TeamPlayerLoggedIn event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        TeamPlayerLoggedInEvent.Data data = event.getEventData();
        ServerPlayer player = data.player();
        Team team = data.team();

        if (player == null) return;
        // The player is handled first, then every online member of the team they logged into.
        reconcileAndSync(player);
        reconcileAndSyncMembers(player.level().getServer(), team);
    }

    private static void onTeamCreated(FTBTeamsEvent.TeamCreated event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        TeamCreatedEvent.Data data = event.getEventData();
        Team team = data.team();
        // Only party teams are mirrored; other team kinds are ignored.
        if (team == null || !team.isPartyTeam()) return;

        ServerPlayer creator = data.creator();
        if (creator != null) {
            reconcileAndSync(creator);
            reconcileAndSyncMembers(creator.level().getServer(), team);
        }
    }

    private static void onPlayerJoinedParty(FTBTeamsEvent.PlayerJoinedPartyTeam event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        PlayerJoinedPartyTeamEvent.Data data = event.getEventData();
        ServerPlayer player = data.player();
        if (player == null) return;

        reconcileAndSync(player);
        // Both the new team and the previous team are reconciled. previousTeam may be null, and
        // reconcileAndSyncMembers ignores a null team.
        reconcileAndSyncMembers(player.level().getServer(), data.team());
        reconcileAndSyncMembers(player.level().getServer(), data.previousTeam());
    }

    private static void onPlayerLeftParty(FTBTeamsEvent.PlayerLeftPartyTeam event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        PlayerLeftPartyTeamEvent.Data data = event.getEventData();
        ServerPlayer player = data.player();

        if (player != null) {
            reconcileAndSync(player);
            reconcileAndSyncMembers(player.level().getServer(), data.team());
            // Both the party that was left and the player's current team are reconciled, so each
            // side's members see the change.
            reconcileAndSyncMembers(player.level().getServer(), data.playerTeam());
            return;
        }

        // When the event carries no player object, the online members of the former party are
        // reconciled instead.
        Team formerParty = data.team();
        if (formerParty == null) return;

        for (ServerPlayer online : formerParty.getOnlineMembers()) {
            reconcileAndSync(online);
        }
    }

    private static void onPlayerChangedTeam(FTBTeamsEvent.PlayerChangedTeam event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        PlayerChangedTeamEvent.Data data = event.getEventData();
        ServerPlayer player = data.player();
        if (player == null) return;

        reconcileAndSync(player);

        MinecraftServer server = player.level().getServer();
        reconcileAndSyncMembers(server, data.team());

        Team previous = data.previousTeam();
        if (previous != null) {
            reconcileAndSyncMembers(server, previous);
        }
    }

    private static void onOwnershipTransferred(FTBTeamsEvent.PlayerTransferredOwnership event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        PlayerTransferredOwnershipEvent.Data data = event.getEventData();
        Team team = data.team();
        if (team == null || !team.isPartyTeam()) return;

        ServerPlayer from = data.fromPlayer();
        ServerPlayer to = data.toPlayer();

        // The server is taken from whichever player is present, and toPlayer wins when both are.
        // When neither is present, only the team's online members are reconciled.
        MinecraftServer server = null;

        if (from != null) {
            server = from.level().getServer();
            reconcileAndSync(from);
        }

        if (to != null) {
            server = to.level().getServer();
            reconcileAndSync(to);
        }

        if (server != null) {
            reconcileAndSyncMembers(server, team);
        } else {
            for (ServerPlayer online : team.getOnlineMembers()) {
                reconcileAndSync(online);
            }
        }
    }

    private static void onPropertiesChanged(FTBTeamsEvent.TeamPropertiesChanged event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        TeamPropertiesChangedEvent.Data data = event.getEventData();
        Team changedTeam = data.team();
        if (changedTeam == null || !changedTeam.isPartyTeam()) return;

        // Client-side property changes are ignored; only the server copy drives reconciliation.
        if (data.isClient()) return;

        for (ServerPlayer online : changedTeam.getOnlineMembers()) {
            reconcileAndSync(online);
        }
    }

    /**
     * Only the online members are reconciled. They are read from the deleted team object carried
     * by the event.
     */
    private static void onTeamDeleted(FTBTeamsEvent.TeamDeleted event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        TeamDeletedEvent.Data data = event.getEventData();
        Team deletedTeam = data.team();
        if (deletedTeam == null || !deletedTeam.isPartyTeam()) return;

        for (ServerPlayer online : deletedTeam.getOnlineMembers()) {
            reconcileAndSync(online);
        }
    }

    private static void reconcileAndSync(ServerPlayer player) {
        if (!PartyHudFtbCompat.isEnabled() || player == null) return;
        // Reconciliation runs before the HUD sync, so the player receives the state as it stands
        // after mirroring.
        PartyHudFtbCompat.reconcilePlayer(player);
        PartyHudServerData.syncPartyStateToPlayer(player);
    }

    private static void reconcileAndSyncMembers(MinecraftServer server, Team team) {
        if (!PartyHudFtbCompat.isEnabled() || server == null || team == null) return;

        // The owner is added because it may be missing from getMembers. Using a set means an owner
        // who is also a member is reconciled once here.
        Set<UUID> ids = new LinkedHashSet<>(team.getMembers());
        UUID owner = team.getOwner();
        if (owner != null) {
            ids.add(owner);
        }

        // Offline ids are skipped because reconciliation needs a ServerPlayer.
        for (UUID id : ids) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                reconcileAndSync(player);
            }
        }
    }
}
