/*
 * Sets up the external status system once: it registers the built-in revive adapters, then posts
 * an event on the NeoForge bus so other code can register its own providers. A guard flag makes
 * repeat calls do nothing.
 */
package talvevio.partyhud.client.status;

import talvevio.partyhud.api.client.status.PartyHudRegisterExternalStatusesEvent;
import talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalStatusProvider;
import talvevio.partyhud.compat.playerrevive.client.PartyHudPlayerReviveStatusProvider;

import net.neoforged.neoforge.common.NeoForge;

public final class PartyHudExternalStatuses {

    private static boolean initialized;

    private PartyHudExternalStatuses() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Built-in compatibility adapters live in each compat package.
        PartyHudExternalStatusRegistry.register(new PartyHudPlayerReviveStatusProvider());
        PartyHudExternalStatusRegistry.register(new PartyHudHardcoreRevivalStatusProvider());
        // The event is posted after the built-ins, so they come first and win any id clash.
        NeoForge.EVENT_BUS.post(new PartyHudRegisterExternalStatusesEvent());
    }
}
