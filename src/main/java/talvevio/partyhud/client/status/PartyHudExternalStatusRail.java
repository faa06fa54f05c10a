/*
 * Keeps the statuses that registered providers currently report for each player, in the order each
 * status first appeared. Each collect call polls every provider, keeps the newest entry per status
 * id, and drops ids not reported this time. A player left with no statuses is removed from the
 * map. The state is static and shared across calls, and clear or clearAll drop it.
 */
package talvevio.partyhud.client.status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PartyHudExternalStatusRail {

    /**
     * Outer key is the player; inner maps are keyed by status id and keep insertion order, which
     * holds each status in a fixed slot across frames.
     */
    private static final Map<UUID, LinkedHashMap<String, PartyHudExternalStatusEntry>> ACTIVE_BY_PLAYER =
            new LinkedHashMap<>();

    private PartyHudExternalStatusRail() {
    }

    public static List<PartyHudExternalStatusEntry> collect(UUID playerId) {
        if (playerId == null) {
            return List.of();
        }

        LinkedHashMap<String, PartyHudExternalStatusEntry> active = ACTIVE_BY_PLAYER.computeIfAbsent(playerId,
                id -> new LinkedHashMap<>());

        Map<String, PartyHudExternalStatusEntry> currentFrame = new LinkedHashMap<>();

        for (PartyHudExternalStatusProvider provider : PartyHudExternalStatusRegistry.providers()) {
            if (provider == null) {
                continue;
            }

            PartyHudExternalStatusEntry entry;
            try {
                entry = provider.getStatus(playerId);
            } catch (Throwable ignored) {
                entry = null;
            }

            if (entry != null) {
                // If two providers return the same status id, the later one in registration order
                // replaces the earlier one.
                currentFrame.put(entry.id(), entry);
            }
        }

        for (PartyHudExternalStatusEntry entry : currentFrame.values()) {
            // New ids go to the end and existing ids keep their place. For example, active [a,b]
            // with frame [b,c] becomes [a,b,c] here, then [b,c] after pruning.
            active.putIfAbsent(entry.id(), entry);
        }

        Iterator<Map.Entry<String, PartyHudExternalStatusEntry>> iterator = active.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PartyHudExternalStatusEntry> existing = iterator.next();
            PartyHudExternalStatusEntry current = currentFrame.get(existing.getKey());

            if (current == null) {
                iterator.remove();
                continue;
            }

            // Swap in this frame's entry so changed text or colour shows while the slot stays put.
            existing.setValue(current);
        }

        if (active.isEmpty()) {
            ACTIVE_BY_PLAYER.remove(playerId);
            return List.of();
        }

        // Returns a copy, so the caller's list is not changed by later collect calls.
        return new ArrayList<>(active.values());
    }

    public static void clear(UUID playerId) {
        if (playerId != null) {
            ACTIVE_BY_PLAYER.remove(playerId);
        }
    }

    public static void clearAll() {
        ACTIVE_BY_PLAYER.clear();
    }
}
