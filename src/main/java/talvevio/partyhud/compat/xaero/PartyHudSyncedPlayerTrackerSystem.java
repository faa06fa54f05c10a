/*
 * Answers Xaero's question of whether one player may track another on the minimap. A player gets
 * level 2 for itself, and 2 for anyone in its own PartyHud party. In every other case, including
 * null players, non-server players and players with no party, it gets 0. The class also reports
 * itself as a party system.
 */
package talvevio.partyhud.compat.xaero;

import talvevio.partyhud.server.PartyHudServerData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import xaero.common.server.radar.tracker.ISyncedPlayerTrackerSystem;

/**
 * Xaero Minimap server-side tracker system that lets party members see each other
 * on the minimap. Registered via MineraftServerDataInitializerMixin.
 */
public final class PartyHudSyncedPlayerTrackerSystem implements ISyncedPlayerTrackerSystem {

    @Override
    public int getTrackingLevel(Player tracker, Player tracked) {
        if (tracker == null || tracked == null) {
            return 0;
        }

        UUID trackerId = tracker.getUUID();
        UUID trackedId = tracked.getUUID();

        if (trackerId.equals(trackedId)) {
            return 2;
        }

        if (!(tracker instanceof ServerPlayer serverTracker)) {
            return 0;
        }

        // Only the tracker's party is consulted, so the result follows that party set as
        // PartyHudServerData returns it. A null set means the tracker is in no party.
        Set<UUID> party = PartyHudServerData.getPartyOf(serverTracker);
        if (party == null) {
            return 0;
        }

        return party.contains(trackedId) ? 2 : 0;
    }

    @Override
    public boolean isPartySystem() {
        return true;
    }
}
