/*
 * Sends one player's remaining revival time, in ticks, from the server to clients. The codec
 * writes the player's UUID and then the tick count. handle stores the pair in
 * PartyHudHardcoreRevivalClientData on the main thread.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalClientData;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Synchronisiert Revival-Restzeit für ein Spielerobjekt an Clients. */
public class SyncHardcoreRevivalStatusS2CPacket implements CustomPacketPayload {
    public static final Type<SyncHardcoreRevivalStatusS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "sync_hardcore_revival_status_s2c"));
    /**
     * Field order on the wire is UUID first, then ticksLeft. VAR_INT keeps small counts short: 100
     * ticks fits in one byte, while a negative value takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncHardcoreRevivalStatusS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.playerId,
                    ByteBufCodecs.VAR_INT, msg -> msg.ticksLeft,
                    SyncHardcoreRevivalStatusS2CPacket::new);

    /**
     * Private fields, read only by the codec lambdas and handle inside this class.
     */
    private final UUID playerId;
    private final int ticksLeft;

    public SyncHardcoreRevivalStatusS2CPacket(UUID playerId, int ticksLeft) {
        this.playerId = playerId;
        this.ticksLeft = ticksLeft;
    }

    public static void handle(SyncHardcoreRevivalStatusS2CPacket msg, IPayloadContext ctx) {
        // The stored value is keyed by player UUID, so each packet concerns one player only.
        ctx.enqueueWork(() -> PartyHudHardcoreRevivalClientData.setTicksLeft(msg.playerId, msg.ticksLeft));
    }

    @Override
    public Type<SyncHardcoreRevivalStatusS2CPacket> type() { return TYPE; }
}
