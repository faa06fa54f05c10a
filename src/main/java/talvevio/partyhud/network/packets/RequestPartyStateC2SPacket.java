/*
 * A fieldless request from client to server. A single shared instance is sent and a unit codec
 * writes no bytes for it. On the server the handler checks that the sender is a ServerPlayer and
 * asks PartyHudServerData to send that player the current party state.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client fragt den Party-Zustand des Servers ab.
 * Server antwortet mit {@link SyncPartyStateS2CPacket} an den anfragenden Spieler.
 */
public class RequestPartyStateC2SPacket implements CustomPacketPayload {
    public static final Type<RequestPartyStateC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "request_party_state_c2s"));

    /**
     * Only value of this type, since the constructor is private and the packet has no fields.
     */
    public static final RequestPartyStateC2SPacket INSTANCE = new RequestPartyStateC2SPacket();

    /**
     * A unit codec writes nothing and yields INSTANCE on decode; it rejects encoding any value not
     * equal to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPartyStateC2SPacket> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    private RequestPartyStateC2SPacket() {}

    public static void handle(RequestPartyStateC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Runs only when the context player is a ServerPlayer; in any other case the request
            // is ignored.
            if (ctx.player() instanceof ServerPlayer player) {
                PartyHudServerData.syncPartyStateToPlayer(player);
            }
        });
    }

    @Override
    public Type<RequestPartyStateC2SPacket> type() { return TYPE; }
}
