// Stand-in for Minecraft's LocalPlayer: the player at this client.
package net.minecraft.client.player;

import java.util.UUID;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(UUID uuid, String name) {
        super(uuid, name);
    }
}
