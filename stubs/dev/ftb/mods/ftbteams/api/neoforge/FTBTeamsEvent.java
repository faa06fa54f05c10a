// Stand-in for FTB Teams' NeoForge events: each wraps its event data.
package dev.ftb.mods.ftbteams.api.neoforge;

import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamDeletedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPlayerLoggedInEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;

import net.neoforged.bus.api.Event;

public abstract class FTBTeamsEvent<T> extends Event {
    private final T data;

    protected FTBTeamsEvent(T data) {
        this.data = data;
    }

    public T getEventData() {
        return data;
    }

    public static class TeamPlayerLoggedIn extends FTBTeamsEvent<TeamPlayerLoggedInEvent.Data> {
        public TeamPlayerLoggedIn(TeamPlayerLoggedInEvent.Data data) {
            super(data);
        }
    }

    public static class TeamCreated extends FTBTeamsEvent<TeamCreatedEvent.Data> {
        public TeamCreated(TeamCreatedEvent.Data data) {
            super(data);
        }
    }

    public static class PlayerJoinedPartyTeam extends FTBTeamsEvent<PlayerJoinedPartyTeamEvent.Data> {
        public PlayerJoinedPartyTeam(PlayerJoinedPartyTeamEvent.Data data) {
            super(data);
        }
    }

    public static class PlayerLeftPartyTeam extends FTBTeamsEvent<PlayerLeftPartyTeamEvent.Data> {
        public PlayerLeftPartyTeam(PlayerLeftPartyTeamEvent.Data data) {
            super(data);
        }
    }

    public static class PlayerChangedTeam extends FTBTeamsEvent<PlayerChangedTeamEvent.Data> {
        public PlayerChangedTeam(PlayerChangedTeamEvent.Data data) {
            super(data);
        }
    }

    public static class PlayerTransferredOwnership extends FTBTeamsEvent<PlayerTransferredOwnershipEvent.Data> {
        public PlayerTransferredOwnership(PlayerTransferredOwnershipEvent.Data data) {
            super(data);
        }
    }

    public static class TeamPropertiesChanged extends FTBTeamsEvent<TeamPropertiesChangedEvent.Data> {
        public TeamPropertiesChanged(TeamPropertiesChangedEvent.Data data) {
            super(data);
        }
    }

    public static class TeamDeleted extends FTBTeamsEvent<TeamDeletedEvent.Data> {
        public TeamDeleted(TeamDeletedEvent.Data data) {
            super(data);
        }
    }
}
