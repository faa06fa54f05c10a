/*
 * Holds the client's favourite player UUIDs. setFavorites replaces the whole set, and getFavorites
 * returns the live mutable set rather than a copy.
 */
package talvevio.partyhud.client;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PartyHudFavoritesClient {

    private static final Set<UUID> FAVORITES = new HashSet<>();

    public static Set<UUID> getFavorites() {
        return FAVORITES;
    }

    public static void setFavorites(Collection<UUID> ids) {
        FAVORITES.clear();
        FAVORITES.addAll(ids);
    }

    public static void clearFavorites() {
        FAVORITES.clear();
    }
}
