// Stand-in for NeoForge's PacketDistributor: server to one player's client.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // This stub delivers each payload at once through PayloadRegistrar rather than over a
        // network connection.
        PayloadRegistrar.toClient(player, payload);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.toClient(player, p);
    }
}
