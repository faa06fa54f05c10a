// Stand-in for FTB Teams' team manager: the party teams, found by id or by member. Creating a party posts TeamCreated;
// a logging-in player in a party gets TeamPlayerLoggedIn.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPlayerLoggedInEvent;
import dev.ftb.mods.ftbteams.api.neoforge.FTBTeamsEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

public class TeamManager {
    private final Map<UUID, PartyTeam> teams = new LinkedHashMap<>();
    private MinecraftServer server;

    public MinecraftServer getServer() {
        return server;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public Team createPartyTeam(ServerPlayer owner, String name, String description, Object color) throws CommandSyntaxException {
        if (getTeamForPlayerID(owner.getUUID()).isPresent()) {
            throw new CommandSyntaxException(owner.getScoreboardName() + " is already in a party");
        }
        PartyTeam team = new PartyTeam(this, UUID.randomUUID(), owner.getUUID());
        // The description and colour are dropped in this stub; FTB Teams keeps them as team
        // properties.
        team.initProperty(TeamProperties.DISPLAY_NAME, name);
        teams.put(team.getId(), team);
        NeoForge.EVENT_BUS.post(new FTBTeamsEvent.TeamCreated(new TeamCreatedEvent.Data(team, owner)));
        return team;
    }

    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        return getTeamForPlayerID(player.getUUID());
    }

    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        // Only party teams exist in this stub, so a player outside a party gets an empty result
        // here, whereas FTB Teams gives every player a personal team that this lookup returns.
        return teams.values().stream().filter(t -> t.getMembers().contains(playerId)).findFirst().map(Team.class::cast);
    }

    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    public Collection<PartyTeam> getTeams() {
        return List.copyOf(teams.values());
    }

    public void deleteTeam(PartyTeam team) {
        teams.remove(team.getId());
    }

    public void playerLoggedIn(ServerPlayer player) {
        getTeamForPlayer(player).ifPresent(team ->
                NeoForge.EVENT_BUS.post(new FTBTeamsEvent.TeamPlayerLoggedIn(new TeamPlayerLoggedInEvent.Data(team, player))));
    }
}
