/*
 * Persists a one-to-one link between vanilla team names and FTB team UUIDs as world saved data,
 * stored under the links field. Two maps mirror each other: only the name-to-id map is written to
 * disk, and the reverse map is rebuilt from it on load. Linking and both removal paths update the
 * two maps together and mark the data dirty, so the change gets saved.
 */
package talvevio.partyhud.compat.ftb;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class PartyLinkSavedData extends SavedData {
    private static final Codec<Map<String, UUID>> LINKS_CODEC = Codec.unboundedMap(Codec.STRING, UUIDUtil.CODEC);

    private static final Codec<PartyLinkSavedData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    LINKS_CODEC.fieldOf("links").forGetter(data -> data.ftbIdByVanillaTeam)
            ).apply(instance, PartyLinkSavedData::fromMap)
    );

    /**
     * The default factory gives an empty store when nothing has been saved yet.
     */
    private static final SavedDataType<PartyLinkSavedData> TYPE =
            new SavedDataType<>(
                    Identifier.fromNamespaceAndPath("partyhud", "ftb_links"),
                    PartyLinkSavedData::new,
                    CODEC,
                    null
            );

    private final Map<String, UUID> ftbIdByVanillaTeam = new HashMap<>();
    private final Map<UUID, String> vanillaTeamByFtbId = new HashMap<>();

    /**
     * The store is always read from the overworld's data storage, so every dimension's level gets
     * the same instance.
     */
    public static PartyLinkSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Rebuilds the reverse map from the decoded one. If two names carry the same id in the saved
     * data, the entry seen later in iteration order wins in the reverse map.
     */
    private static PartyLinkSavedData fromMap(Map<String, UUID> map) {
        PartyLinkSavedData data = new PartyLinkSavedData();
        data.ftbIdByVanillaTeam.putAll(map);
        for (Map.Entry<String, UUID> entry : map.entrySet()) {
            data.vanillaTeamByFtbId.put(entry.getValue(), entry.getKey());
        }
        return data;
    }

    /**
     * Null or blank input is ignored. Example: with A->X linked, link(B, X) stores B->X, then the
     * reverse put replaces X->A with X->B and drops A, leaving only B->X. Relinking A to Y instead
     * first removes the reverse entry for X.
     */
    public void link(String vanillaTeamName, UUID ftbTeamId) {
        if (vanillaTeamName == null || vanillaTeamName.isBlank() || ftbTeamId == null) {
            return;
        }

        UUID oldFtb = ftbIdByVanillaTeam.put(vanillaTeamName, ftbTeamId);
        if (oldFtb != null && !oldFtb.equals(ftbTeamId)) {
            vanillaTeamByFtbId.remove(oldFtb);
        }

        String oldVanilla = vanillaTeamByFtbId.put(ftbTeamId, vanillaTeamName);
        if (oldVanilla != null && !oldVanilla.equals(vanillaTeamName)) {
            ftbIdByVanillaTeam.remove(oldVanilla);
        }

        // The data is marked dirty even when the same pair is linked again.
        this.setDirty();
    }

    public UUID getFtbIdByVanillaTeamName(String vanillaTeamName) {
        return vanillaTeamName == null ? null : ftbIdByVanillaTeam.get(vanillaTeamName);
    }

    public String getVanillaTeamNameByFtbId(UUID ftbTeamId) {
        return ftbTeamId == null ? null : vanillaTeamByFtbId.get(ftbTeamId);
    }

    /**
     * The data is marked dirty only when a link actually existed and was removed.
     */
    public void removeByVanillaTeamName(String vanillaTeamName) {
        if (vanillaTeamName == null || vanillaTeamName.isBlank()) {
            return;
        }

        UUID ftbId = ftbIdByVanillaTeam.remove(vanillaTeamName);
        if (ftbId != null) {
            vanillaTeamByFtbId.remove(ftbId);
            this.setDirty();
        }
    }

    public void removeByFtbTeamId(UUID ftbTeamId) {
        if (ftbTeamId == null) {
            return;
        }

        // The reverse entry is removed first, and its name is then used to clear the forward
        // entry, so the two maps stay mirrored.
        String vanilla = vanillaTeamByFtbId.remove(ftbTeamId);
        if (vanilla != null) {
            ftbIdByVanillaTeam.remove(vanilla);
            this.setDirty();
        }
    }
}
