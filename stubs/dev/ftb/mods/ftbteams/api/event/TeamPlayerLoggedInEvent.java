// Stand-in for FTB Teams' TeamPlayerLoggedInEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public final class TeamPlayerLoggedInEvent {
    private TeamPlayerLoggedInEvent() {
    }

    public record Data(Team team, ServerPlayer player) {
    }
}
