// Stand-in for Hardcore Revival's API: knocked-out players and the ticks left to revive them, counting down each
// server tick.
package net.blay09.mods.hardcorerevival.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class HardcoreRevivalAPI {
    private static final Map<UUID, Integer> KNOCKED_OUT = new HashMap<>();

    private HardcoreRevivalAPI() {
    }

    public static boolean isKnockedOut(ServerPlayer player) {
        return KNOCKED_OUT.containsKey(player.getUUID());
    }

    public static int getKnockoutTicksLeft(ServerPlayer player) {
        return KNOCKED_OUT.getOrDefault(player.getUUID(), 0);
    }

    public static void knockOut(UUID playerId, int ticks) {
        if (ticks > 0) KNOCKED_OUT.put(playerId, ticks);
        else KNOCKED_OUT.remove(playerId);
    }

    public static void tick() {
        KNOCKED_OUT.replaceAll((id, ticks) -> ticks - 1);
        KNOCKED_OUT.values().removeIf(ticks -> ticks <= 0);
    }
}
