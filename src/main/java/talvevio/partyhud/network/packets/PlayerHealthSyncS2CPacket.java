/*
 * Carries a batch of per-player health snapshots from the server to the client. STREAM_CODEC
 * writes and reads the whole entry list through one shared list codec. handle then turns each
 * Entry into a PlayerHudData and passes it to PartyHudHealthRegistry.setData under that entry's
 * UUID, on the client main thread.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Vom Server gesendet; Client aktualisiert die Spieler-Live-Daten
 * ({@link PartyHudHealthRegistry.PlayerHudData}): HP, MaxHP, Absorption und alle Flags inkl. {@code freezing}.
 */
public class PlayerHealthSyncS2CPacket implements CustomPacketPayload {
    /**
     * Registration id of this payload, which both sides must use so the packet can be matched to
     * this codec and handler.
     */
    public static final Type<PlayerHealthSyncS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "player_health_sync_s2c"));
    /**
     * One-field composite: encoding writes msg.entries with the list codec, and decoding passes
     * the decoded list to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerHealthSyncS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.HEALTH_ENTRY_LIST_CODEC,
                    msg -> msg.entries, PlayerHealthSyncS2CPacket::new);

    /**
     * Snapshot of one player: current and maximum health, absorption and four status flags, all
     * fixed at construction.
     */
    public static class Entry {
        public final UUID uuid;
        public final float hp;
        public final float maxHp;
        public final float absorption;
        /**
         * These flags are handed on positionally to PlayerHudData in the order poison, regen,
         * wither, freezing; changing the order here or there would silently swap the effects
         * shown.
         */
        public final boolean poison, regen, wither, freezing;

        public Entry(UUID uuid, float hp, float maxHp, float absorption,
                     boolean poison, boolean regen,
                     boolean wither, boolean freezing) {
            this.uuid = uuid;
            this.hp = hp;
            this.maxHp = maxHp;
            this.absorption = absorption;
            this.poison = poison;
            this.regen = regen;
            this.wither = wither;
            this.freezing = freezing;
        }
    }

    public final List<Entry> entries;

    public PlayerHealthSyncS2CPacket(List<Entry> entries) {
        // A null list becomes an empty one, so the loop in handle always has something to iterate.
        // A non-null list is stored as passed, without a copy.
        this.entries = entries != null ? entries : List.of();
    }

    public static void handle(PlayerHealthSyncS2CPacket msg, IPayloadContext ctx) {
        // The registry update is queued onto the main thread instead of running on the network
        // thread that decoded the packet.
        ctx.enqueueWork(() -> {
            for (Entry e : msg.entries) {
                // Each entry is converted field by field; the UUID is used only as the registry
                // key and is not stored inside PlayerHudData.
                PartyHudHealthRegistry.PlayerHudData data = new PartyHudHealthRegistry.PlayerHudData(
                        e.hp, e.maxHp, e.absorption,
                        e.poison, e.regen, e.wither, e.freezing);
                PartyHudHealthRegistry.setData(e.uuid, data);
            }
        });
    }

    @Override
    public Type<PlayerHealthSyncS2CPacket> type() { return TYPE; }
}
