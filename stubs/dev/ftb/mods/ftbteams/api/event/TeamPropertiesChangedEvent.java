// Stand-in for FTB Teams' TeamPropertiesChangedEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public final class TeamPropertiesChangedEvent {
    private TeamPropertiesChangedEvent() {
    }

    public record Data(Team team, boolean isClient) {
    }
}
