/*
 * Client-to-server request to remove a player from the sender's party. The handler resolves the
 * target UUID to an online ServerPlayer on the main thread and hands both players to the server
 * party data's kick logic. Unlike the invite request, every failed lookup returns silently with no
 * chat feedback.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class KickFromPartyC2SPacket implements CustomPacketPayload {

    public static final Type<KickFromPartyC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "kick_from_party_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, KickFromPartyC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId,
                    KickFromPartyC2SPacket::new
            );

    /**
     * UUID of the member to remove.
     */
    private final UUID targetId;

    public KickFromPartyC2SPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void handle(KickFromPartyC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;

            MinecraftServer server = sender.level().getServer();
            // No feedback on a missing server, which differs from InviteToPartyC2SPacket.
            if (server == null) return;

            // Only online players can be resolved, so a member who has logged out cannot be kicked
            // through this request.
            ServerPlayer target = server.getPlayerList().getPlayer(msg.targetId);
            if (target == null) return;

            // Rules such as whether the sender leads the party are left to kickMember.
            PartyHudServerData.kickMember(sender, target);
        });
    }

    @Override
    public Type<KickFromPartyC2SPacket> type() { return TYPE; }
}
