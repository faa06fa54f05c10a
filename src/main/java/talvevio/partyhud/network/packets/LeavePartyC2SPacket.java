/*
 * Client-to-server request, carrying no data, for the sender to leave their current party. The
 * handler runs on the main thread and removes a ServerPlayer sender through the server party data.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LeavePartyC2SPacket implements CustomPacketPayload {

    public static final Type<LeavePartyC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "leave_party_c2s"));

    /**
     * A single shared instance is enough because the payload has no fields.
     */
    public static final LeavePartyC2SPacket INSTANCE = new LeavePartyC2SPacket();

    /**
     * The unit codec writes zero bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeavePartyC2SPacket> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    /**
     * Private, so INSTANCE is the only instance.
     */
    private LeavePartyC2SPacket() { }

    public static void handle(LeavePartyC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;
            PartyHudServerData.removeFromParty(sender);
        });
    }

    @Override
    public Type<LeavePartyC2SPacket> type() { return TYPE; }
}
