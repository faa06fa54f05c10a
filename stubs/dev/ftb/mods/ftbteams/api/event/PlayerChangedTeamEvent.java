// Stand-in for FTB Teams' PlayerChangedTeamEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerChangedTeamEvent {
    private PlayerChangedTeamEvent() {
    }

    public record Data(Team team, Team previousTeam, ServerPlayer player) {
    }
}
