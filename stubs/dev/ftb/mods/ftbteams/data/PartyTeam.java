// Stand-in for FTB Teams' PartyTeam: an owner and members. Joining, leaving (a leaving owner hands over to another
// member; the last one out deletes the team), handing over and renaming post, while they happen, FTB Teams' events.
package dev.ftb.mods.ftbteams.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamDeletedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.ftb.mods.ftbteams.api.neoforge.FTBTeamsEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.neoforged.neoforge.common.NeoForge;

public class PartyTeam implements Team {
    private final TeamManager manager;
    private final UUID id;
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Map<TeamProperty<?>, Object> properties = new HashMap<>();
    private UUID owner;

    public PartyTeam(TeamManager manager, UUID id, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.owner = owner;
        members.add(owner);
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public boolean isPartyTeam() {
        return true;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    @Override
    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    @Override
    public Collection<ServerPlayer> getOnlineMembers() {
        return members.stream().map(manager.getServer().getPlayerList()::getPlayer).filter(Objects::nonNull).toList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        return (T) properties.getOrDefault(property, property.defaultValue());
    }

    public <T> void initProperty(TeamProperty<T> property, T value) {
        properties.put(property, value);
    }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.put(property, value);
        NeoForge.EVENT_BUS.post(new FTBTeamsEvent.TeamPropertiesChanged(new TeamPropertiesChangedEvent.Data(this, false)));
    }

    public void join(ServerPlayer player) throws CommandSyntaxException {
        if (manager.getTeamForPlayer(player).isPresent()) {
            throw new CommandSyntaxException(player.getScoreboardName() + " is already in a party");
        }
        members.add(player.getUUID());
        // The previous-team slot is null in this stub, whereas FTB Teams passes the personal team
        // the player came from.
        NeoForge.EVENT_BUS.post(new FTBTeamsEvent.PlayerJoinedPartyTeam(new PlayerJoinedPartyTeamEvent.Data(this, null, player)));
    }

    public void leave(UUID playerId) throws CommandSyntaxException {
        if (!members.remove(playerId)) throw new CommandSyntaxException("Not a member of this party");
        ServerPlayer player = manager.getServer().getPlayerList().getPlayer(playerId);
        if (members.isEmpty()) {
            manager.deleteTeam(this);
            NeoForge.EVENT_BUS.post(new FTBTeamsEvent.PlayerLeftPartyTeam(new PlayerLeftPartyTeamEvent.Data(this, null, player)));
            NeoForge.EVENT_BUS.post(new FTBTeamsEvent.TeamDeleted(new TeamDeletedEvent.Data(this)));
            return;
        }
        if (owner.equals(playerId)) owner = members.iterator().next();
        NeoForge.EVENT_BUS.post(new FTBTeamsEvent.PlayerLeftPartyTeam(new PlayerLeftPartyTeamEvent.Data(this, null, player)));
    }

    public void transferOwnership(CommandSourceStack source, NameAndId to) throws CommandSyntaxException {
        if (!members.contains(to.id())) throw new CommandSyntaxException(to.name() + " is not a member of this party");
        ServerPlayer from = source.getPlayer();
        owner = to.id();
        ServerPlayer toPlayer = manager.getServer().getPlayerList().getPlayer(to.id());
        NeoForge.EVENT_BUS.post(new FTBTeamsEvent.PlayerTransferredOwnership(new PlayerTransferredOwnershipEvent.Data(this, from, toPlayer)));
    }

    @Override
    public String toString() {
        return getProperty(dev.ftb.mods.ftbteams.api.property.TeamProperties.DISPLAY_NAME) + " owner=" + owner + " members=" + List.copyOf(members);
    }
}
