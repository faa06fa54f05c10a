/*
 * Carries the server's online player list to the client in answer to a list request. handle stores
 * the list in PartyHudPlayerRegistry, drops health data for every UUID not in it, and then
 * refreshes PartyHudPlayersScreen if that screen is open. The refresh comes last so the screen
 * reads the already updated registries.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import talvevio.partyhud.network.PlayerEntry;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-Antwort auf {@link RequestPlayersListC2SPacket}.
 * Enthält die aktuelle Spielerliste für das Client-Screen.
 */
public class PlayersListS2CPacket implements CustomPacketPayload {
    public static final Type<PlayersListS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "players_list_s2c"));

    /**
     * One-field composite over the shared PlayerEntry list codec; the decoded list goes straight
     * into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayersListS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.PLAYER_ENTRY_LIST_CODEC, msg -> msg.players,
                    PlayersListS2CPacket::new);

    public final List<PlayerEntry> players;

    public PlayersListS2CPacket(List<PlayerEntry> players) {
        // Stored as given with no null check, and handle streams over it, so the list must not be
        // null.
        this.players = players;
    }

    public static void handle(PlayersListS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            PartyHudPlayerRegistry.setPlayers(msg.players);
            // Health-Registry bereinigen: Spieler die nicht mehr online sind entfernen.
            Set<UUID> online = msg.players.stream()
                    .map(PlayerEntry::uuid)
                    .collect(Collectors.toSet());
            // Any UUID missing from the new list is removed. For example, with the list {A, B} and
            // health data for {A, C}, only C is dropped; an empty list clears all health data.
            PartyHudHealthRegistry.removeIf(uuid -> !online.contains(uuid));
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.screen;
            // Only the players screen is refreshed; any other open screen, or none, is left
            // untouched.
            if (currentScreen instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
    }

    @Override
    public Type<PlayersListS2CPacket> type() { return TYPE; }
}
