/*
 * Stores a map from team name to leader UUID as saved data, always kept in the overworld's
 * storage. On load, fromMap copies the decoded map into a mutable HashMap. Both setters ignore
 * null or empty team names. setLeader marks dirty on every accepted write, while removeTeam marks
 * dirty only when it removed an entry.
 */
package talvevio.partyhud.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import talvevio.partyhud.PartyHud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class PartyLeaderSavedData extends SavedData {
	/**
	 * Keys are team names and values are leader UUIDs, saved as a string-keyed map.
	 */
	@SuppressWarnings("deprecation")
	private static final Codec<Map<String, UUID>> LEADER_BY_TEAM_CODEC =
			Codec.unboundedMap(Codec.STRING, UUIDUtil.CODEC);

	private static final Codec<PartyLeaderSavedData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			LEADER_BY_TEAM_CODEC
					.optionalFieldOf("leaders", Map.of())
					.forGetter(d -> d.leaderByTeam)
	).apply(inst, PartyLeaderSavedData::fromMap));

	public static final SavedDataType<PartyLeaderSavedData> TYPE = new SavedDataType<>(
			PartyHud.id("party_leaders"),
			PartyLeaderSavedData::new,
			CODEC,
			null
	);

	private final Map<String, UUID> leaderByTeam = new HashMap<>();

	public static PartyLeaderSavedData get(ServerLevel level) {
		return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Copies into the instance's own HashMap, so later put and remove calls work even when the
	 * decoded map is the immutable Map.of() default.
	 */
	private static PartyLeaderSavedData fromMap(Map<String, UUID> map) {
		PartyLeaderSavedData d = new PartyLeaderSavedData();
		if (map != null) {
			d.leaderByTeam.putAll(map);
		}
		return d;
	}

	public UUID getLeader(String teamName) {
		return leaderByTeam.get(teamName);
	}

	/**
	 * A null leaderId is ignored rather than stored. Writing the same leader again still marks the
	 * data dirty.
	 */
	public void setLeader(String teamName, UUID leaderId) {
		if (teamName == null || teamName.isEmpty() || leaderId == null) {
			return;
		}
		leaderByTeam.put(teamName, leaderId);
		setDirty();
	}

	public void removeTeam(String teamName) {
		if (teamName == null || teamName.isEmpty()) {
			return;
		}
		if (leaderByTeam.remove(teamName) != null) {
			setDirty();
		}
	}

	/**
	 * A null playerId, or a team with no leader, gives false.
	 */
	public boolean isLeader(String teamName, UUID playerId) {
		UUID leader = getLeader(teamName);
		return leader != null && leader.equals(playerId);
	}
}
