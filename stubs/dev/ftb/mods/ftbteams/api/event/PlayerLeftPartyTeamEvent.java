// Stand-in for FTB Teams' PlayerLeftPartyTeamEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerLeftPartyTeamEvent {
    private PlayerLeftPartyTeamEvent() {
    }

    public record Data(Team team, Team playerTeam, ServerPlayer player) {
    }
}
