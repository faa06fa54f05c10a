/*
 * Keeps a two-way mapping between player names and UUIDs as overworld saved data. Only the
 * name-to-UUID map is saved, under "entries"; the reverse map is rebuilt at load. remember keeps
 * the two maps one-to-one by dropping the stale reverse entry whenever a UUID changes name or a
 * name moves to a different UUID. Names are compared exactly, so names that differ only in case
 * are separate keys.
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

public class PartyMemberRegistrySavedData extends SavedData {

	@SuppressWarnings("deprecation")
	private static final Codec<Map<String, UUID>> UUID_BY_NAME_CODEC =
			Codec.unboundedMap(Codec.STRING, UUIDUtil.CODEC);

	private static final Codec<PartyMemberRegistrySavedData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			UUID_BY_NAME_CODEC
					.optionalFieldOf("entries", Map.of())
					.forGetter(d -> d.uuidByName)
	).apply(inst, PartyMemberRegistrySavedData::fromMap));

	private static final SavedDataType<PartyMemberRegistrySavedData> TYPE = new SavedDataType<>(
			PartyHud.id("member_registry"),
			PartyMemberRegistrySavedData::new,
			CODEC,
			null
	);

	private final Map<String, UUID> uuidByName = new HashMap<>();
	private final Map<UUID, String> nameByUuid = new HashMap<>();

	public static PartyMemberRegistrySavedData get(ServerLevel level) {
		return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * If the saved map holds one UUID under two names, nameByUuid keeps whichever name is iterated
	 * last.
	 */
	private static PartyMemberRegistrySavedData fromMap(Map<String, UUID> map) {
		PartyMemberRegistrySavedData d = new PartyMemberRegistrySavedData();
		if (map != null) {
			d.uuidByName.putAll(map);
			for (var en : map.entrySet()) {
				d.nameByUuid.put(en.getValue(), en.getKey());
			}
		}
		return d;
	}

	/**
	 * Example: UUID A was stored as "old" and is now remembered as "new". The put on nameByUuid
	 * returns "old", so "old" is removed from uuidByName. Then "new" maps to A, and if "new" had
	 * belonged to UUID B, B's reverse entry is removed.
	 */
	public void remember(UUID uuid, String name) {
		if (uuid == null || name == null || name.isBlank()) return;

		String oldName = nameByUuid.put(uuid, name);
		if (oldName != null && !oldName.equals(name)) {
			uuidByName.remove(oldName);
		}

		UUID oldUuid = uuidByName.put(name, uuid);
		if (oldUuid != null && !oldUuid.equals(uuid)) {
			nameByUuid.remove(oldUuid);
		}

		// Marks dirty even when the pair was already stored unchanged.
		setDirty();
	}

	/**
	 * Blank or null names return null without a lookup.
	 */
	public UUID getUuid(String name) {
		if (name == null || name.isBlank()) {
			return null;
		}
		return uuidByName.get(name);
	}

	public String getName(UUID uuid) {
		if (uuid == null) return null;
		return nameByUuid.get(uuid);
	}
}
