/*
 * A fieldless request from client to server for the current player list. Like the party-state
 * request, it uses one shared instance and a unit codec that writes no bytes. On the server's main
 * thread the handler gathers every player from the server's player list and passes them, with the
 * requesting player, to PartyHudNetwork.sendPlayersList.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.PartyHudNetwork;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client fragt die aktuelle Spielerliste an.
 * Server antwortet mit {@link PlayersListS2CPacket}.
 */
public class RequestPlayersListC2SPacket implements CustomPacketPayload {
    public static final Type<RequestPlayersListC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "request_players_list_c2s"));

    /**
     * Shared single value; the private constructor keeps it the only instance the unit codec
     * accepts.
     */
    public static final RequestPlayersListC2SPacket INSTANCE = new RequestPlayersListC2SPacket();

    /**
     * Writes nothing on the wire; decoding always returns INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPlayersListC2SPacket> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    private RequestPlayersListC2SPacket() {}

    public static void handle(RequestPlayersListC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            if (contextPlayer instanceof ServerPlayer sender) {
                // The server is reached through the sender's level; if it is null the request is
                // dropped without any reply.
                MinecraftServer server = sender.level().getServer();
                if (server == null) return;

                // Includes the sender, since this is the full online list and not filtered.
                List<ServerPlayer> players = server.getPlayerList().getPlayers();
                PartyHudNetwork.sendPlayersList(sender, players);
            }
        });
    }

    @Override
    public Type<RequestPlayersListC2SPacket> type() { return TYPE; }
}
