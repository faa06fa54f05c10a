// Stand-in for FTB Teams' TeamDeletedEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class TeamDeletedEvent {
    private TeamDeletedEvent() {
    }

    public record Data(Team team) {
    }
}
