// Stand-in for Minecraft's MinecraftServer (the integrated server): overworld, players, scoreboard;
// on stop its saved data and teams are written under the world folder, and read back by the next start.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final ServerScoreboard scoreboard = new ServerScoreboard();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data")));
        scoreboard.load(worldDir.resolve("scoreboard.json"));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public void stop() {
        for (var player : java.util.List.copyOf(playerList.getPlayers())) playerList.remove(player);
        overworld.getDataStorage().saveAll();
        scoreboard.save(worldDir.resolve("scoreboard.json"));
    }
}
