/*
 * Caches the latest online player list from the server, plus a name lookup by UUID. setPlayers
 * replaces the list but only adds names. Names of players who went offline, or who were seeded
 * through registerKnownName, persist until clear is called.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.network.PlayerEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PartyHudPlayerRegistry {

    private static final Map<UUID, String> NAMES = new HashMap<>();
    private static final List<PlayerEntry> PLAYERS = new ArrayList<>();

    private PartyHudPlayerRegistry() {}

    public static void setPlayers(List<PlayerEntry> list) {
        PLAYERS.clear();
        // A null or empty list leaves no players online while earlier names remain.
        if (list == null || list.isEmpty()) return;

        PLAYERS.addAll(list);
        for (PlayerEntry e : list) {
            if (e != null && e.uuid() != null && e.name() != null && !e.name().isBlank()) {
                NAMES.put(e.uuid(), e.name());
            }
        }
    }

    /** Seed a known player name. */
    public static void registerKnownName(UUID uuid, String name) {
        if (uuid == null || name == null || name.isBlank()) return;
        NAMES.put(uuid, name);
    }

    /** Alias of registerKnownName. */
    public static void registerDevName(UUID uuid, String name) {
        registerKnownName(uuid, name);
    }

    public static List<PlayerEntry> getPlayers() {
        return List.copyOf(PLAYERS);
    }

    public static String getName(UUID uuid) {
        if (uuid == null) return null;
        return NAMES.get(uuid);
    }

    /**
     * Scans the current list linearly; a player counts as online only if they were in the last
     * setPlayers call.
     */
    public static boolean isOnline(UUID uuid) {
        if (uuid == null) return false;
        for (PlayerEntry e : PLAYERS) {
            if (uuid.equals(e.uuid())) return true;
        }
        return false;
    }

    public static void clear() {
        PLAYERS.clear();
        NAMES.clear();
    }
}
