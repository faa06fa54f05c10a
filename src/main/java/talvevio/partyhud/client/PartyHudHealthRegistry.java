package talvevio.partyhud.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Client-only storage for PartyHUD health data + smooth trail value
 */
public class PartyHudHealthRegistry {

    /**
     * Entries not updated for more than 15 seconds are stale and are dropped on read or prune.
     */
    private static final long DATA_TTL_MS = 15_000L;

    public static class PlayerHudData {
        public float hp;
        public float maxHp;
        public float absorption;

        public boolean poison;
        public boolean regen;
        public boolean wither;
        public boolean freezing;

        public float trailHp; // smooth follower

        public long lastUpdate;

        public PlayerHudData(
                float hp,
                float maxHp,
                float absorption,
                boolean poison,
                boolean regen,
                boolean wither,
                boolean freezing
        ) {
            this.hp = hp;
            this.maxHp = maxHp;
            this.absorption = absorption;
            this.poison = poison;
            this.regen = regen;
            this.wither = wither;
            this.freezing = freezing;
            // The trail starts at the current hp so a new entry doesn't animate up from zero.
            this.trailHp = hp;
            this.lastUpdate = System.currentTimeMillis();
        }

        /** Smooth follower */
        public void updateTrail(float targetHp) {
            float lerpSpeed = 0.08f;
            // Each call closes 8% of the remaining gap. At one call per tick and 20 ticks a
            // second, a 10 hp gap shrinks to about 1.9 after one second (0.92^20 ≈ 0.19).
            trailHp += (targetHp - trailHp) * lerpSpeed;
        }
    }

    private static final Map<UUID, PlayerHudData> DATA = new HashMap<>();

    /** Store or update health data for a player. Passing null removes them. */
    public static void setData(UUID uuid, PlayerHudData data) {
        if (uuid == null) return;
        if (data == null) {
            DATA.remove(uuid);
            return;
        }
        // Mark freshness at the time of ingest.
        data.lastUpdate = System.currentTimeMillis();
        DATA.put(uuid, data);
    }

    /** Get the stored HUD data for a player. Returns null if not available (or stale). */
    public static PlayerHudData getData(UUID uuid) {
        PlayerHudData d = DATA.get(uuid);
        if (d == null) return null;

        long now = System.currentTimeMillis();
        // Strictly greater than the TTL, so an entry exactly 15000 ms old is still returned.
        if (now - d.lastUpdate > DATA_TTL_MS) {
            DATA.remove(uuid);
            return null;
        }
        return d;
    }

    /** Called once per tick to update all smooth trails */
    public static void updateAllTrails() {
        // Keep memory bounded even if packet streams stop.
        pruneExpired();

        DATA.replaceAll((u, data) -> {
            // Entries with a maxHp of zero or less keep their trail frozen.
            if (data != null && data.maxHp > 0) {
                data.updateTrail(data.hp);
            }
            return data;
        });
    }

    /** Remove any entries that have not updated within the TTL. */
    public static void pruneExpired() {
        long now = System.currentTimeMillis();
        DATA.entrySet().removeIf(e -> now - e.getValue().lastUpdate > DATA_TTL_MS);
    }

    /** Remove a single player. */
    public static void remove(UUID uuid) {
        if (uuid != null) DATA.remove(uuid);
    }

    /** Bulk remove based on a predicate. */
    public static void removeIf(Predicate<UUID> shouldRemove) {
        DATA.keySet().removeIf(shouldRemove);
    }

    /** Keep only the provided UUIDs. */
    public static void retainOnly(Iterable<UUID> keep) {
        // The map serves as a set. Null ids are skipped, and an empty iterable removes every
        // entry.
        Map<UUID, Boolean> keepMap = new HashMap<>();
        for (UUID u : keep) {
            if (u != null) keepMap.put(u, Boolean.TRUE);
        }
        DATA.keySet().removeIf(u -> !keepMap.containsKey(u));
    }

    /** Clear all stored data. */
    public static void clear() {
        DATA.clear();
    }
}
