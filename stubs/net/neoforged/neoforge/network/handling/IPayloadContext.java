// Stand-in for NeoForge's IPayloadContext: the player a payload came from (server side) or the local player (client side).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable task);
}
