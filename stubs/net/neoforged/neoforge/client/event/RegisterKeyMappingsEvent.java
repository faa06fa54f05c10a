// Stand-in for NeoForge's RegisterKeyMappingsEvent: collects the key mappings (no controls screen shows categories here).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();

    /**
     * Ignored here, unlike NeoForge.
     */
    public void registerCategory(KeyMapping.Category category) {
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }
}
