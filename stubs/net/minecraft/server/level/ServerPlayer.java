// Stand-in for Minecraft's ServerPlayer: a player on the server, its team, permissions and teleport.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** Payloads sent to a player that has no client in this JVM (any player but the local one). */
    public final List<CustomPacketPayload> received = new ArrayList<>();
    public boolean op;
    public boolean creative;

    public ServerPlayer(MinecraftServer server, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public Team getTeam() {
        return server.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean canUseGameMasterBlocks() {
        return op && creative;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean setCamera) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }
}
