package talvevio.partyhud.client.status;

import talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalStatusProvider;
import talvevio.partyhud.compat.playerrevive.client.PartyHudPlayerReviveStatusProvider;

public final class PartyHudExternalStatuses {

    private static boolean initialized;

    private PartyHudExternalStatuses() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        PartyHudExternalStatusRegistry.clear();

        // Built-in compatibility adapters live in each compat package.
        PartyHudExternalStatusRegistry.register(new PartyHudPlayerReviveStatusProvider());
        PartyHudExternalStatusRegistry.register(new PartyHudHardcoreRevivalStatusProvider());
    }
}
