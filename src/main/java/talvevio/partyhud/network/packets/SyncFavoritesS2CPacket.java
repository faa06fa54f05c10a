/*
 * Replaces the client's favorites with the list sent by the server. The codec carries only a UUID
 * list. handle stores it in PartyHudFavoritesClient and then refreshes PartyHudPlayersScreen if it
 * is open, in that order, so the screen reads the new favorites.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sync für Favoriten.
 */
public class SyncFavoritesS2CPacket implements CustomPacketPayload {
    public static final Type<SyncFavoritesS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("partyhud", "sync_favorites_s2c"));

    /**
     * One-field composite over the shared UUID list codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncFavoritesS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_LIST_CODEC, msg -> msg.favorites,
                    SyncFavoritesS2CPacket::new);

    public final List<UUID> favorites;

    public SyncFavoritesS2CPacket(List<UUID> favorites) {
        // Stored as given, without a null check or a copy.
        this.favorites = favorites;
    }

    public static void handle(SyncFavoritesS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Favorites are stored before the refresh below, so a refreshed screen sees them.
            PartyHudFavoritesClient.setFavorites(msg.favorites);
            // GUI ggf. refreshen
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.screen;
            // Refresh happens only if the players screen is the current screen.
            if (currentScreen instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
    }

    @Override
    public Type<SyncFavoritesS2CPacket> type() { return TYPE; }
}
