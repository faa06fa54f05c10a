/*
 * Sends the client a full picture of its party: party id, leader, member list, names and display
 * name. A hand-written codec encodes these five fields in a fixed order, with both ids optional.
 * On the client, handle first sets PartyHudClientState, then records every name in the player
 * registry, then preloads a skin for each member, and last refreshes the players screen if it is
 * open.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncPartyStateS2CPacket implements CustomPacketPayload {
    public static final Type<SyncPartyStateS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "sync_party_state_s2c"));

    /**
     * Encoder and decoder must keep the same field order: partyId, leaderId, members, names,
     * partyDisplayName. A null id is written as an empty Optional and decoded back to null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPartyStateS2CPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).encode(buf, Optional.ofNullable(msg.partyId));
                        ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).encode(buf, Optional.ofNullable(msg.leaderId));
                        PartyHudStreamCodecs.UUID_LIST_CODEC.encode(buf, msg.members);
                        PartyHudStreamCodecs.UUID_STRING_MAP_CODEC.encode(buf, msg.names);
                        // The display name is limited to 64 characters; the string codec rejects a
                        // longer one when encoding and when decoding.
                        ByteBufCodecs.stringUtf8(64).encode(buf, msg.partyDisplayName);
                    },
                    buf -> new SyncPartyStateS2CPacket(
                            ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).decode(buf).orElse(null),
                            ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).decode(buf).orElse(null),
                            PartyHudStreamCodecs.UUID_LIST_CODEC.decode(buf),
                            PartyHudStreamCodecs.UUID_STRING_MAP_CODEC.decode(buf),
                            ByteBufCodecs.stringUtf8(64).decode(buf)
                    ));

    /**
     * May be null; the optional codec carries that as an absent value.
     */
    public final UUID partyId;
    public final UUID leaderId;
    public final List<UUID> members;
    public final Map<UUID, String> names;
    public final String partyDisplayName;

    public SyncPartyStateS2CPacket(UUID partyId, UUID leaderId, List<UUID> members, Map<UUID, String> names,
                             String partyDisplayName) {
        this.partyId = partyId;
        this.leaderId = leaderId;
        // Members and names are copied into immutable collections, and null becomes empty.
        // List.copyOf and Map.copyOf throw on null elements, keys or values, so the inputs must
        // not contain nulls.
        this.members = members != null ? List.copyOf(members) : List.of();
        this.names = names != null ? Map.copyOf(names) : Map.of();
        // A null name becomes the empty string, so the encoder never receives null.
        this.partyDisplayName = partyDisplayName != null ? partyDisplayName : "";
    }

    public static void handle(SyncPartyStateS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Party state is set before the names and the refresh, so the screen refresh below
            // works on the new party.
            PartyHudClientState.setPartyState(msg.partyId, msg.partyDisplayName, msg.leaderId, msg.members, msg.names);
            for (Map.Entry<UUID, String> entry : msg.names.entrySet()) {
                // Every name in the map is registered, not only those of members online now.
                PartyHudPlayerRegistry.registerKnownName(entry.getKey(), entry.getValue());
            }
            // Skins der Party-Mitglieder vorladen, auch fuer offline-Mitglieder.
            for (UUID memberId : msg.members) {
                // Runs for every member UUID, whether that player is online or not.
                SkinCache.preloadOfflineSkin(memberId);
            }
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.screen;
            // Refresh happens only if the players screen is the current screen.
            if (currentScreen instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
    }

    @Override
    public Type<SyncPartyStateS2CPacket> type() {
        return TYPE;
    }

    private static class PartialBuilder {
        private UUID partyId;
        private UUID leaderId;
        private List<UUID> members = List.of();
        private Map<UUID, String> names = Map.of();
        private String partyDisplayName = "";

        private PartialBuilder partyId(UUID partyId) { this.partyId = partyId; return this; }
        private PartialBuilder leaderId(UUID leaderId) { this.leaderId = leaderId; return this; }
        private PartialBuilder members(List<UUID> members) { this.members = members; return this; }
        private PartialBuilder names(Map<UUID, String> names) { this.names = names; return this; }
        private PartialBuilder partyDisplayName(String partyDisplayName) { this.partyDisplayName = partyDisplayName; return this; }

        private SyncPartyStateS2CPacket build() {
            return new SyncPartyStateS2CPacket(partyId, leaderId, members, names, partyDisplayName);
        }
    }
}
