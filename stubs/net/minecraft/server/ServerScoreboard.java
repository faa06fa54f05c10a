// Stand-in for Minecraft's ServerScoreboard: the server's teams, saved and loaded through a codec.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Keeps only team names, display names and members, as JSON. Minecraft also saves objectives,
 * scores and team options as NBT world data.
 */
public class ServerScoreboard extends Scoreboard {
    private record TeamData(String displayName, List<String> players) {
    }

    private static final Codec<TeamData> TEAM_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("display_name").forGetter(TeamData::displayName),
            Codec.STRING.listOf().fieldOf("players").forGetter(TeamData::players)
    ).apply(i, TeamData::new));
    private static final Codec<Map<String, TeamData>> TEAMS_CODEC = Codec.unboundedMap(Codec.STRING, TEAM_CODEC);

    public void load(Path file) {
        if (!Files.isRegularFile(file)) return;
        try {
            TEAMS_CODEC.decode(JsonParser.parseString(Files.readString(file))).forEach((name, data) -> {
                PlayerTeam team = addPlayerTeam(name);
                // The display name is kept as its plain string, so its style and translation key
                // are lost on save.
                team.setDisplayName(Component.literal(data.displayName()));
                data.players().forEach(player -> addPlayerToTeam(player, team));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(Path file) {
        Map<String, TeamData> data = new LinkedHashMap<>();
        for (PlayerTeam team : getPlayerTeams()) {
            data.put(team.getName(), new TeamData(team.getDisplayName().getString(), List.copyOf(team.getPlayers())));
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, TEAMS_CODEC.encode(data).toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
