/*
 * Client-to-server toggle that adds or removes a player from the sender's favorites within their
 * current party. On the main thread, the handler finds the sender's vanilla scoreboard team and
 * derives a party id from the team name. It updates the persistent favorites store and then sends
 * the sender's full favorites list back in a sync packet. A sender with no team gets an empty list
 * instead and nothing is stored.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyFavoritesSavedData;
import talvevio.partyhud.server.PartyHudServerData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MarkFavoriteC2SPacket implements CustomPacketPayload {

    public static final Type<MarkFavoriteC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "mark_favorite_c2s"));

    /**
     * On the wire this is the target UUID followed by one boolean. The boolean is true to add the
     * favorite and false to remove it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarkFavoriteC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId,
                    ByteBufCodecs.BOOL, msg -> msg.add,
                    MarkFavoriteC2SPacket::new
            );

    private final UUID targetId;
    private final boolean add;

    public MarkFavoriteC2SPacket(UUID targetId, boolean add) {
        this.targetId = targetId;
        this.add = add;
    }

    public static void handle(MarkFavoriteC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;

            PlayerTeam team = PartyHudServerData.getVanillaParty(sender);
            // Replying with an empty list also clears any favorites the client is still showing
            // after leaving a party.
            if (team == null) {
                PacketDistributor.sendToPlayer(sender, new SyncFavoritesS2CPacket(List.of()));
                return;
            }

            // A name-based (MD5, version 3) UUID, so the same team name always gives the same
            // party id across restarts. For example, two teams both named "alpha" share one id.
            UUID partyId = UUID.nameUUIDFromBytes(
                    team.getName().getBytes(StandardCharsets.UTF_8)
            );

            PartyFavoritesSavedData data = PartyFavoritesSavedData.get(sender.level());
            // Writes to saved data scoped to the sender's level, keyed by the sender and the
            // derived party id.
            data.setFavorite(sender.getUUID(), partyId, msg.targetId, msg.add);

            // Copied into a new list before sending. The reply holds every favorite that
            // getFavorites returns for the sender's UUID, not only the entry just changed.
            List<UUID> favList = new ArrayList<>(data.getFavorites(sender.getUUID()));
            PacketDistributor.sendToPlayer(sender, new SyncFavoritesS2CPacket(favList));
        });
    }

    @Override
    public Type<MarkFavoriteC2SPacket> type() { return TYPE; }
}
