/*
 * Client-to-server request to accept a party invite, identified by the inviter's UUID. The handler
 * queues its work onto the main server thread and only acts when the sender is a ServerPlayer. The
 * acceptance itself is left to the shared server party data.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class AcceptInviteC2SPacket implements CustomPacketPayload {

    public static final Type<AcceptInviteC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "accept_invite_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AcceptInviteC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.inviterId,
                    AcceptInviteC2SPacket::new
            );

    /**
     * The inviter's UUID, which is the only value written to the wire.
     */
    private final UUID inviterId;

    public AcceptInviteC2SPacket(UUID inviterId) {
        this.inviterId = inviterId;
    }

    public static void handle(AcceptInviteC2SPacket msg, IPayloadContext ctx) {
        // Queued rather than run inline, so party state is changed on the main game thread and not
        // on the network thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Any other sender is dropped silently, with no reply and no state change.
            if (!(player instanceof ServerPlayer invited)) return;
            PartyHudServerData.acceptInvite(invited, msg.inviterId);
        });
    }

    @Override
    public Type<AcceptInviteC2SPacket> type() { return TYPE; }
}
