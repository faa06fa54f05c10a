/*
 * Server-to-client notice that a player has invited this client to a party. It carries the
 * inviter's UUID and a display name of at most 64 characters. On the client main thread, the
 * handler records the invite in the client-side invite state and then posts a translatable chat
 * line naming the inviter. The stored UUID is what later accept or decline requests send back to
 * the server.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudInviteClientState;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PartyInviteNotificationS2CPacket implements CustomPacketPayload {

    public static final Type<PartyInviteNotificationS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "party_invite_notification_s2c"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PartyInviteNotificationS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.inviterId,
                    ByteBufCodecs.stringUtf8(64), msg -> msg.inviterName,
                    PartyInviteNotificationS2CPacket::new
            );

    /**
     * Kept so a later accept or decline request can name the exact inviter.
     */
    private final UUID inviterId;
    /**
     * Used only for display and never as an identifier.
     */
    private final String inviterName;

    public PartyInviteNotificationS2CPacket(UUID inviterId, String inviterName) {
        this.inviterId = inviterId;
        this.inviterName = inviterName;
    }

    public static void handle(PartyInviteNotificationS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Recorded before the chat message, so the invite is kept even when no local player
            // exists to show the message.
            PartyHudInviteClientState.addInvite(msg.inviterId, msg.inviterName);

            Minecraft mc = Minecraft.getInstance();
            // The local player can be null during world loading or disconnect. In that case only
            // the chat line is skipped.
            if (mc.player != null) {
                // The inviter's name fills the first argument of the translation.
                mc.player.sendSystemMessage(
                        Component.translatable("partyhud.chat.invite_notice", msg.inviterName)
                );
            }
        });
    }

    public UUID getInviterId() { return inviterId; }
    public String getInviterName() { return inviterName; }

    @Override
    public Type<PartyInviteNotificationS2CPacket> type() { return TYPE; }
}
