// Stand-in for PlayerRevive's server side: players bleeding out, counting down each server tick.
package team.creative.playerrevive.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

import team.creative.playerrevive.api.IBleeding;

public final class PlayerReviveServer {
    private static final Map<UUID, Integer> BLEEDING = new HashMap<>();

    private record Bleeding(int timeLeft) implements IBleeding {
        @Override
        public boolean isBleeding() {
            return timeLeft > 0;
        }
    }

    private PlayerReviveServer() {
    }

    public static IBleeding getBleeding(Player player) {
        return new Bleeding(BLEEDING.getOrDefault(player.getUUID(), 0));
    }

    public static void startBleeding(UUID playerId, int ticks) {
        if (ticks > 0) BLEEDING.put(playerId, ticks);
        else BLEEDING.remove(playerId);
    }

    public static void tick() {
        BLEEDING.replaceAll((id, ticks) -> ticks - 1);
        BLEEDING.values().removeIf(ticks -> ticks <= 0);
    }
}
