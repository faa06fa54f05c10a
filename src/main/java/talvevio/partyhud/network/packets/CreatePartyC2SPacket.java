/*
 * Client-to-server request to create a named party. The codec limits the name to 64 characters.
 * The handler then trims it on the main thread and, if anything is left, asks the server party
 * data to create the party for the sender.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CreatePartyC2SPacket implements CustomPacketPayload {

    public static final Type<CreatePartyC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "create_party_c2s"));

    /**
     * Encoding or decoding a name longer than 64 characters fails in the codec, before handle ever
     * runs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreatePartyC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(64), CreatePartyC2SPacket::partyName,
                    CreatePartyC2SPacket::new
            );

    private final String partyName;

    public CreatePartyC2SPacket(String partyName) {
        this.partyName = partyName;
    }

    public String partyName() { return partyName; }

    public static void handle(CreatePartyC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;

            // Null-safe trim. For example, "  Raiders " becomes "Raiders", while "   " or null
            // becomes an empty string.
            String rawName = msg.partyName() != null ? msg.partyName().trim() : "";
            // Blank names are ignored without any message sent back to the client.
            if (rawName.isEmpty()) return;

            PartyHudServerData.createParty(sender, rawName);
        });
    }

    @Override
    public Type<CreatePartyC2SPacket> type() { return TYPE; }
}
