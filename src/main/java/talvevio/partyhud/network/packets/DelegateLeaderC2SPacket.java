/*
 * Client-to-server request for the sender to hand party leadership to another player, given by
 * UUID. The handler itself does no permission or membership checks. It passes the sender and the
 * target UUID to the server party data on the main thread.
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

public class DelegateLeaderC2SPacket implements CustomPacketPayload {

    public static final Type<DelegateLeaderC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "delegate_leader_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DelegateLeaderC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.newLeaderId,
                    DelegateLeaderC2SPacket::new
            );

    /**
     * Public, unlike the other request fields, though the codec reads it through a lambda either
     * way.
     */
    public final UUID newLeaderId;

    public DelegateLeaderC2SPacket(UUID newLeaderId) {
        this.newLeaderId = newLeaderId;
    }

    /**
     * The target is not resolved to an online player here, so only its UUID reaches the server
     * logic.
     */
    public static void handle(DelegateLeaderC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;
            // Whether the sender is allowed to delegate is decided entirely inside delegateLeader.
            PartyHudServerData.delegateLeader(sender, msg.newLeaderId);
        });
    }

    @Override
    public Type<DelegateLeaderC2SPacket> type() { return TYPE; }
}
