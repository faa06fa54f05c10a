// Stand-in for FTB Teams' PlayerJoinedPartyTeamEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerJoinedPartyTeamEvent {
    private PlayerJoinedPartyTeamEvent() {
    }

    public record Data(Team team, Team previousTeam, ServerPlayer player) {
    }
}
