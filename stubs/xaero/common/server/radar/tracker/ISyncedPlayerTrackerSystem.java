// Stand-in for Xaero's Minimap's ISyncedPlayerTrackerSystem: how well a player tracks another (0 not at all).
package xaero.common.server.radar.tracker;

import net.minecraft.world.entity.player.Player;

public interface ISyncedPlayerTrackerSystem {
    int getTrackingLevel(Player tracker, Player tracked);

    boolean isPartySystem();
}
