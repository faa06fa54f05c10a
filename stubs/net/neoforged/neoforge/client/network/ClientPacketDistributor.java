// Stand-in for NeoForge's ClientPacketDistributor: the local player's client to the integrated server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /**
     * This hands payloads straight to the server side without encoding them, while NeoForge sends
     * them over the client connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        PayloadRegistrar.toServer(sender, payload);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.toServer(sender, p);
    }
}
