package talvevio.partyhud.api.client.status;

import talvevio.partyhud.client.status.PartyHudExternalStatusProvider;
import talvevio.partyhud.client.status.PartyHudExternalStatusRegistry;

/**
 * Main API entry point for external mods.
 *
 * External mods should call:
 *
 *   PartyHudApi.registerExternalStatusProvider(provider);
 */
public final class PartyHudApi {

    /**
     * Static entry point only; it is never instantiated.
     */
    private PartyHudApi() {
    }

    /** Registers an external status provider with PartyHUD. */
    public static void registerExternalStatusProvider(PartyHudExternalStatusProvider provider) {
        // This feeds the same registry as the registration event, so either route has the same
        // effect.
        PartyHudExternalStatusRegistry.register(provider);
    }
}
