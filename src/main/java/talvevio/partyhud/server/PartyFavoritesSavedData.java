/*
 * Stores, for each player UUID, a set of favorite player UUIDs and the party UUID those favorites
 * were saved under, as world saved data. Live data sits in mutable FavoriteState objects keyed by
 * owner. On save, toCodecList copies them into immutable records for the nested codecs, and on
 * load fromCodecList rebuilds the map from those records. The mutating methods call setDirty so
 * the storage writes the change.
 */
package talvevio.partyhud.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import talvevio.partyhud.PartyHud;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class PartyFavoritesSavedData extends SavedData {

	/**
	 * Mutable state for one owner: the bound party id, which may be null, and the live set of
	 * favored UUIDs.
	 */
	public static class FavoriteState {
		private UUID partyId;
		private final Set<UUID> favorites = new HashSet<>();

		public UUID getPartyId() {
			return this.partyId;
		}

		public void setPartyId(UUID partyId) {
			this.partyId = partyId;
		}

		public Set<UUID> getFavorites() {
			return this.favorites;
		}
	}

	/**
	 * Immutable snapshot used only for encoding and decoding; partyId is null when the saved field
	 * is absent.
	 */
	private record FavoriteStateData(UUID partyId, Set<UUID> favorites) {
	}

	private record FavoriteEntryData(UUID owner, FavoriteStateData state) {
	}

	/**
	 * A null partyId is written as a missing "party_id" field through Optional.ofNullable and read
	 * back as null. Missing favorites default to an empty set, and decoded favorites are copied
	 * into a HashSet so the loaded state can be modified.
	 */
	private static final Codec<FavoriteStateData> FAVORITE_STATE_CODEC = RecordCodecBuilder.create(instance -> instance
			.group(
					UUIDUtil.CODEC.optionalFieldOf("party_id").forGetter(data -> Optional.ofNullable(data.partyId())),
					UUIDUtil.CODEC_SET.optionalFieldOf("favorites", Set.of())
							.forGetter(FavoriteStateData::favorites))
			.apply(instance, (partyId, favorites) -> new FavoriteStateData(partyId.orElse(null), new HashSet<>(favorites)))
	);

	private static final Codec<FavoriteEntryData> FAVORITE_ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance
			.group(
					UUIDUtil.CODEC.fieldOf("owner").forGetter(FavoriteEntryData::owner),
					FAVORITE_STATE_CODEC.fieldOf("state").forGetter(FavoriteEntryData::state)
			).apply(instance, FavoriteEntryData::new)
	);

	/**
	 * The saved shape is a "players" list of owner/state entries, read as an empty list when the
	 * field is missing.
	 */
	private static final Codec<PartyFavoritesSavedData> CODEC = RecordCodecBuilder.create(instance -> instance
			.group(
					FAVORITE_ENTRY_CODEC.listOf()
							.optionalFieldOf("players", List.of())
							.forGetter(PartyFavoritesSavedData::toCodecList)
			).apply(instance, PartyFavoritesSavedData::fromCodecList)
	);

	/**
	 * PartyFavoritesSavedData::new supplies an empty instance when nothing has been stored yet
	 * under the "favorites" id.
	 */
	private static final SavedDataType<PartyFavoritesSavedData> TYPE = new SavedDataType<>(
			PartyHud.id("favorites"),
			PartyFavoritesSavedData::new,
			CODEC,
			null
	);

	private final Map<UUID, FavoriteState> favoritesByPlayer = new HashMap<>();

	/**
	 * Always goes through the overworld's storage, so every dimension's level gets the same
	 * instance.
	 */
	public static PartyFavoritesSavedData get(ServerLevel level) {
		return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Entries without an owner or state are skipped. If two entries share an owner, the later one
	 * replaces the earlier in the map.
	 */
	private static PartyFavoritesSavedData fromCodecList(List<FavoriteEntryData> entries) {
		PartyFavoritesSavedData data = new PartyFavoritesSavedData();
		for (FavoriteEntryData entry : entries) {
			if (entry == null || entry.owner() == null || entry.state() == null) {
				continue;
			}

			FavoriteStateData stateData = entry.state();
			FavoriteState state = new FavoriteState();
			state.setPartyId(stateData.partyId());
			state.getFavorites().addAll(stateData.favorites());
			data.favoritesByPlayer.put(entry.owner(), state);
		}
		return data;
	}

	/**
	 * Each favorites set is copied, so the encoded snapshot does not share the live set.
	 */
	private List<FavoriteEntryData> toCodecList() {
		return this.favoritesByPlayer.entrySet().stream()
				.map(entry -> new FavoriteEntryData(
						entry.getKey(),
						new FavoriteStateData(
								entry.getValue().getPartyId(),
								new HashSet<>(entry.getValue().getFavorites())
						)
				))
				.toList();
	}

	/**
	 * On first access for an owner this inserts an empty state but does not mark the data dirty.
	 */
	public FavoriteState getOrCreateState(UUID owner) {
		return this.favoritesByPlayer.computeIfAbsent(owner, k -> new FavoriteState());
	}

	/**
	 * Returns the live set, not a copy. For an unknown owner it also inserts an empty state.
	 */
	public Set<UUID> getFavorites(UUID owner) {
		return getOrCreateState(owner).getFavorites();
	}

	/**
	 * Unlike getOrCreateState, an unknown owner inserts nothing and yields null.
	 */
	public UUID getPartyId(UUID owner) {
		FavoriteState state = this.favoritesByPlayer.get(owner);
		return state != null ? state.getPartyId() : null;
	}

	public void bindToParty(UUID owner, UUID partyId) {
		FavoriteState state = getOrCreateState(owner);
		state.setPartyId(partyId);
		setDirty();
	}

	/**
	 * Every call also rebinds the owner to partyId. Removing a target that is not in the set still
	 * marks the data dirty.
	 */
	public void setFavorite(UUID owner, UUID partyId, UUID target, boolean add) {
		FavoriteState state = getOrCreateState(owner);
		state.setPartyId(partyId);

		if (add) {
			state.getFavorites().add(target);
		} else {
			state.getFavorites().remove(target);
		}

		setDirty();
	}

	/**
	 * Returns true only when target was present. An unknown owner is not created.
	 */
	public boolean removeFavorite(UUID owner, UUID target) {
		FavoriteState state = this.favoritesByPlayer.get(owner);
		if (state == null) {
			return false;
		}

		boolean changed = state.getFavorites().remove(target);
		if (changed) {
			setDirty();
		}
		return changed;
	}

	/**
	 * Drops the whole entry, including the party binding, and marks dirty even when the owner had
	 * no entry.
	 */
	public void clearFavorites(UUID owner) {
		this.favoritesByPlayer.remove(owner);
		setDirty();
	}
}
