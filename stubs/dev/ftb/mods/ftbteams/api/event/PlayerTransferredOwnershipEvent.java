// Stand-in for FTB Teams' PlayerTransferredOwnershipEvent: the data its NeoForge event carries.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerTransferredOwnershipEvent {
    private PlayerTransferredOwnershipEvent() {
    }

    public record Data(Team team, ServerPlayer fromPlayer, ServerPlayer toPlayer) {
    }
}
