// Stand-in for NeoForge's PayloadRegistrar, and the wire of the host: every payload is encoded with its registered
// codec, decoded, and handed to its handler. Payloads for a player with no client here are kept on that player.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    public static final Map<Identifier, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler, boolean toClient) {

        public T decode(RegistryFriendlyByteBuf buf) {
            return codec.decode(buf);
        }

        @SuppressWarnings("unchecked")
        T roundTrip(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            codec.encode(buf, (T) payload);
            return codec.decode(buf);
        }

        public void handle(CustomPacketPayload payload, Player player) {
            handler.accept(roundTrip(payload), new Context(player));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            // This stub runs the task at once on the calling thread, where NeoForge schedules it
            // on the game's main thread.
            task.run();
        }
    }

    /**
     * The version is ignored in this stub; NeoForge's registrar records it for the payloads
     * registered afterwards.
     */
    public PayloadRegistrar versioned(String version) {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        return register(new Registration<>(type, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        return register(new Registration<>(type, codec, handler, false));
    }

    private PayloadRegistrar register(Registration<?> registration) {
        if (PAYLOADS.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " registered twice");
        }
        return this;
    }

    /** Server to client: the local player's client handles it; another player keeps it. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = lookup(payload, true);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            registration.handle(payload, mc.player);
        } else {
            player.received.add(registration.roundTrip(payload));
        }
    }

    /** Client to server: handled on the server for the sending player. */
    public static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        lookup(payload, false).handle(payload, sender);
    }

    private static Registration<?> lookup(CustomPacketPayload payload, boolean toClient) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go that way");
        }
        return registration;
    }
}
