/*
 * Marks ids as busy so a sync step can detect re-entry; enter succeeds only when the id was not
 * already marked, and each successful enter needs its matching exit to clear the mark.
 */
package talvevio.partyhud.compat.ftb;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PartyHudFtbSyncGuard {
    /**
     * The two sides use separate sets, so one UUID can be busy on the vanilla side and the FTB
     * side at the same time.
     */
    private static final Set<UUID> VANILLA_BUSY = new HashSet<>();
    private static final Set<UUID> FTB_BUSY = new HashSet<>();

    private PartyHudFtbSyncGuard() {
    }

    public static boolean enterVanilla(UUID playerId) {
        return playerId != null && VANILLA_BUSY.add(playerId);
    }

    public static void exitVanilla(UUID playerId) {
        if (playerId != null) {
            VANILLA_BUSY.remove(playerId);
        }
    }

    public static boolean enterFtb(UUID teamId) {
        return teamId != null && FTB_BUSY.add(teamId);
    }

    public static void exitFtb(UUID teamId) {
        if (teamId != null) {
            FTB_BUSY.remove(teamId);
        }
    }
}
