// Stand-in for FTB Teams' TeamCreatedEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public final class TeamCreatedEvent {
    private TeamCreatedEvent() {
    }

    public record Data(Team team, ServerPlayer creator) {
    }
}
