/*
 * Sets up PartyHud's network layer. register attaches a listener to the mod event bus, and when
 * NeoForge fires the payload registration event it declares 17 payload types under the "partyhud"
 * namespace. There are 6 server-to-client ones (player list, health, party state, favorites,
 * invite notice, hardcore revival status) and 11 client-to-server requests. Each payload is tied
 * to its own type, stream codec and static handle method, so the packet classes own decoding and
 * handling. sendPlayersList is the one send helper here: it turns server players into plain
 * entries and sends the list to a single client.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import talvevio.partyhud.network.packets.DeclineInviteC2SPacket;
import talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import talvevio.partyhud.network.packets.LeavePartyC2SPacket;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import talvevio.partyhud.network.packets.PlayersListS2CPacket;
import talvevio.partyhud.network.packets.RequestPartyStateC2SPacket;
import talvevio.partyhud.network.packets.RequestPlayersListC2SPacket;
import talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;
import talvevio.partyhud.network.packets.SyncHardcoreRevivalStatusS2CPacket;
import talvevio.partyhud.network.packets.SyncPartyStateS2CPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PartyHudNetwork {

    /**
     * Passed to versioned below; client and server should register the same string for these
     * payloads. Change it when any codec here changes incompatibly.
     */
    private static final String PROTOCOL_VERSION = "2";

    /**
     * Must be called with the mod's own event bus during setup. Registration happens later, when
     * the event fires, not during this call.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(PartyHudNetwork::registerPayloads);
    }

    /**
     * registrar scopes every payload to the "partyhud" namespace. playToClient marks
     * server-to-client payloads and playToServer marks client-to-server ones, so a packet
     * registered under the wrong call fails to flow in the intended direction.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("partyhud")
            .versioned(PROTOCOL_VERSION);

        // Server-to-client reply carrying PlayerEntry values, built by sendPlayersList at the end
        // of this class.
        registrar.playToClient(
            PlayersListS2CPacket.TYPE,
            PlayersListS2CPacket.STREAM_CODEC,
            (payload, context) -> PlayersListS2CPacket.handle(payload, context)
        );

        // Client request whose handler presumably answers through sendPlayersList; the pairing
        // lives in that packet's handle method.
        registrar.playToServer(
            RequestPlayersListC2SPacket.TYPE,
            RequestPlayersListC2SPacket.STREAM_CODEC,
            (payload, context) -> RequestPlayersListC2SPacket.handle(payload, context)
        );

        registrar.playToClient(
            PlayerHealthSyncS2CPacket.TYPE,
            PlayerHealthSyncS2CPacket.STREAM_CODEC,
            (payload, context) -> PlayerHealthSyncS2CPacket.handle(payload, context)
        );

        registrar.playToClient(
            SyncPartyStateS2CPacket.TYPE,
            SyncPartyStateS2CPacket.STREAM_CODEC,
            (payload, context) -> SyncPartyStateS2CPacket.handle(payload, context)
        );

        registrar.playToClient(
            SyncFavoritesS2CPacket.TYPE,
            SyncFavoritesS2CPacket.STREAM_CODEC,
            (payload, context) -> SyncFavoritesS2CPacket.handle(payload, context)
        );

        registrar.playToClient(
            PartyInviteNotificationS2CPacket.TYPE,
            PartyInviteNotificationS2CPacket.STREAM_CODEC,
            (payload, context) -> PartyInviteNotificationS2CPacket.handle(payload, context)
        );

        // From here on, the party actions (invite, accept, decline, kick, delegate, state request,
        // favorite, teleport, create, leave) all travel client to server.
        registrar.playToServer(
            InviteToPartyC2SPacket.TYPE,
            InviteToPartyC2SPacket.STREAM_CODEC,
            (payload, context) -> InviteToPartyC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            AcceptInviteC2SPacket.TYPE,
            AcceptInviteC2SPacket.STREAM_CODEC,
            (payload, context) -> AcceptInviteC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            DeclineInviteC2SPacket.TYPE,
            DeclineInviteC2SPacket.STREAM_CODEC,
            (payload, context) -> DeclineInviteC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            KickFromPartyC2SPacket.TYPE,
            KickFromPartyC2SPacket.STREAM_CODEC,
            (payload, context) -> KickFromPartyC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            DelegateLeaderC2SPacket.TYPE,
            DelegateLeaderC2SPacket.STREAM_CODEC,
            (payload, context) -> DelegateLeaderC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            RequestPartyStateC2SPacket.TYPE,
            RequestPartyStateC2SPacket.STREAM_CODEC,
            (payload, context) -> RequestPartyStateC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            MarkFavoriteC2SPacket.TYPE,
            MarkFavoriteC2SPacket.STREAM_CODEC,
            (payload, context) -> MarkFavoriteC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            TeleportToPartyMemberC2SPacket.TYPE,
            TeleportToPartyMemberC2SPacket.STREAM_CODEC,
            (payload, context) -> TeleportToPartyMemberC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            CreatePartyC2SPacket.TYPE,
            CreatePartyC2SPacket.STREAM_CODEC,
            (payload, context) -> CreatePartyC2SPacket.handle(payload, context)
        );

        registrar.playToServer(
            LeavePartyC2SPacket.TYPE,
            LeavePartyC2SPacket.STREAM_CODEC,
            (payload, context) -> LeavePartyC2SPacket.handle(payload, context)
        );

        // The last server-to-client payload, which sends hardcore revival status.
        registrar.playToClient(
            SyncHardcoreRevivalStatusS2CPacket.TYPE,
            SyncHardcoreRevivalStatusS2CPacket.STREAM_CODEC,
            (payload, context) -> SyncHardcoreRevivalStatusS2CPacket.handle(payload, context)
        );
    }

    /**
     * Sends the given players (UUID and name) as a list to a client.
     */
    public static void sendPlayersList(ServerPlayer target, List<ServerPlayer> players) {
        // One entry per input player, in the same order. An empty input sends an empty list rather
        // than skipping the packet, and the target is not filtered out if it is present.
        List<PlayerEntry> list = new ArrayList<>();
        for (ServerPlayer p : players) {
            // Only the UUID and the display name's plain string are sent. For example, two players
            // yield two entries, each holding an id and a name text.
            list.add(new PlayerEntry(p.getUUID(), p.getName().getString()));
        }
        // Goes to target alone; the other players in the list receive nothing.
        PacketDistributor.sendToPlayer(target, new PlayersListS2CPacket(list));
    }
}
