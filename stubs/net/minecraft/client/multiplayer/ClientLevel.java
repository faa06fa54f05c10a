// Stand-in for Minecraft's ClientLevel: the online players by UUID (one JVM: the integrated server's players).
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientLevel {
    public Player getPlayerByUUID(UUID id) {
        return Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(id);
    }
}
