/*
 * Holds the status providers the rail polls, in registration order. Registration ignores null and
 * any provider whose id equals one already held, so the first provider registered under an id
 * wins.
 */
package talvevio.partyhud.client.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PartyHudExternalStatusRegistry {

    private static final List<PartyHudExternalStatusProvider> PROVIDERS = new ArrayList<>();

    private PartyHudExternalStatusRegistry() {
    }

    public static void register(PartyHudExternalStatusProvider provider) {
        if (provider == null) {
            return;
        }

        for (PartyHudExternalStatusProvider existing : PROVIDERS) {
            if (Objects.equals(existing.id(), provider.id())) {
                return;
            }
        }

        PROVIDERS.add(provider);
    }

    public static List<PartyHudExternalStatusProvider> providers() {
        // This is a read-only view of the live list, so providers registered later still appear
        // through it.
        return Collections.unmodifiableList(PROVIDERS);
    }

    public static void clear() {
        PROVIDERS.clear();
    }
}
