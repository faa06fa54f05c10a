/*
 * Handles a client's request to teleport to a party member, on the server's main thread. The
 * checks run in this order: operator-only config, self-target, the target in the sender's party,
 * the target online, and the sender in the target's party. Every failed check except self-target
 * and a missing server sends a translatable chat message and stops. Only when all checks pass is
 * the sender moved to the target's level, position and rotation.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Teleportiert zu einem Party-Mitglied. */
public class TeleportToPartyMemberC2SPacket implements CustomPacketPayload {
    public static final Type<TeleportToPartyMemberC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "teleport_to_party_member_c2s"));
    /**
     * The only wire field is the target's UUID.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportToPartyMemberC2SPacket> STREAM_CODEC =
            StreamCodec.composite(PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId, TeleportToPartyMemberC2SPacket::new);
    private final UUID targetId;

    public TeleportToPartyMemberC2SPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void handle(TeleportToPartyMemberC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sender) {
                // When TP_ONLY_OPS is on, only players for whom canUseGameMasterBlocks is true may
                // teleport.
                if (CommonConfig.TP_ONLY_OPS.get() && !sender.canUseGameMasterBlocks()) {
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.insufficient_perms"));
                    return;
                }
                // Aiming at oneself ends the request silently, with no chat message.
                if (sender.getUUID().equals(msg.targetId)) return;

                // The sender's own party must contain the target; an empty set means the sender
                // has no party.
                Set<UUID> party = PartyHudServerData.getPartyOf(sender);
                if (party.isEmpty() || !party.contains(msg.targetId)) {
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.not_party_member"));
                    return;
                }

                MinecraftServer server = sender.level().getServer();
                if (server == null) return;
                // The target must be online on this server; a member who is offline gets the
                // target_offline message.
                ServerPlayer target = server.getPlayerList().getPlayer(msg.targetId);
                if (target == null) {
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.target_offline"));
                    return;
                }

                // The check is also made from the target's side, so the teleport goes ahead only
                // if both players' party views list each other.
                Set<UUID> targetParty = PartyHudServerData.getPartyOf(target);
                if (targetParty.isEmpty() || !targetParty.contains(sender.getUUID())) {
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.not_party_member"));
                    return;
                }

                ServerLevel targetLevel = target.level();
                // Moves the sender to the target's level and coordinates and copies the target's
                // yaw and pitch. The empty relative set makes all values absolute.
                sender.teleportTo(targetLevel, target.getX(), target.getY(), target.getZ(), Set.of(), target.getYRot(), target.getXRot(), false);
                // The success message includes the target's name as its argument.
                sender.sendSystemMessage(Component.translatable("partyhud.chat.tp_success", target.getName()));
            }
        });
    }

    @Override
    public Type<TeleportToPartyMemberC2SPacket> type() { return TYPE; }
}
