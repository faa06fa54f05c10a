/*
 * Client-to-server request to invite another player into the sender's party. The handler resolves
 * the target UUID to an online ServerPlayer before doing anything. If the server or the target
 * cannot be found, the inviter gets a translatable chat message telling them the invite failed.
 * Otherwise both players are passed to the server party data to record and deliver the invite.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class InviteToPartyC2SPacket implements CustomPacketPayload {

    public static final Type<InviteToPartyC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "invite_to_party_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InviteToPartyC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId,
                    InviteToPartyC2SPacket::new
            );

    /**
     * UUID of the player being invited, as chosen on the client.
     */
    private final UUID targetId;

    public InviteToPartyC2SPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void handle(InviteToPartyC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer inviter)) return;

            // The server comes from the inviter's level. A null result is handled the same way as
            // an offline target.
            MinecraftServer server = inviter.level().getServer();
            if (server == null) {
                // The message key names the offline case because the player cannot be reached. The
                // same key is reused for the missing-server case.
                inviter.sendSystemMessage(
                        Component.translatable("partyhud.chat.invite_failed_offline")
                );
                return;
            }

            // getPlayer looks only at players currently connected, so a logged-out target yields
            // null here.
            ServerPlayer target = server.getPlayerList().getPlayer(msg.targetId);
            if (target == null) {
                inviter.sendSystemMessage(
                        Component.translatable("partyhud.chat.invite_failed_offline")
                );
                return;
            }

            // Reached only when both inviter and target are online ServerPlayers.
            PartyHudServerData.sendInvite(inviter, target);
        });
    }

    @Override
    public Type<InviteToPartyC2SPacket> type() { return TYPE; }
}
