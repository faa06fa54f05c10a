// Stand-in for Minecraft's ClientPacketListener: a PlayerInfo per online player.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    public PlayerInfo getPlayerInfo(UUID id) {
        // Reads the integrated server's players, not a received tab list.
        ServerPlayer player = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(id);
        return player == null ? null : new PlayerInfo(player.getGameProfile());
    }
}
