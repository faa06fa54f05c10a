package talvevio.partyhud.api.client.status;

import talvevio.partyhud.client.status.PartyHudExternalStatusProvider;
import talvevio.partyhud.client.status.PartyHudExternalStatusRegistry;

import net.neoforged.bus.api.Event;

/**
 * Event for registering external PartyHUD status providers.
 *
 * External mods can listen for this event and register a provider via {@link #register}.
 */
public class PartyHudRegisterExternalStatusesEvent extends Event {

    public PartyHudRegisterExternalStatusesEvent() {
    }

    /** Registers an external status provider with PartyHUD. */
    public void register(PartyHudExternalStatusProvider provider) {
        // This delegates to the same static registry as PartyHudApi. The event instance itself
        // holds no providers.
        PartyHudExternalStatusRegistry.register(provider);
    }
}
