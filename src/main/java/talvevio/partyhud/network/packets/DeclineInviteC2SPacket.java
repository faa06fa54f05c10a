/*
 * Client-to-server request to decline a pending party invite, keyed by the inviter's UUID. It has
 * the same shape as the accept request. The handler runs on the main thread, checks for a
 * ServerPlayer, and forwards to the server party data's decline logic.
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

public class DeclineInviteC2SPacket implements CustomPacketPayload {

    public static final Type<DeclineInviteC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "decline_invite_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeclineInviteC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.inviterId,
                    DeclineInviteC2SPacket::new
            );

    /**
     * Identifies which pending invite to decline, since a player can hold invites from several
     * inviters.
     */
    private final UUID inviterId;

    public DeclineInviteC2SPacket(UUID inviterId) {
        this.inviterId = inviterId;
    }

    public static void handle(DeclineInviteC2SPacket msg, IPayloadContext ctx) {
        // Deferred to the main thread, so invite bookkeeping is never touched from the network
        // thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Packets from a non-server player context are discarded without a reply.
            if (!(player instanceof ServerPlayer invited)) return;
            PartyHudServerData.declineInvite(invited, msg.inviterId);
        });
    }

    @Override
    public Type<DeclineInviteC2SPacket> type() { return TYPE; }
}
