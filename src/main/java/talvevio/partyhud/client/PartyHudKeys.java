/*
 * Registers the key that opens the players screen and drives the client's periodic party work from
 * the post-tick event. Every tick with a loaded level updates the health trails, counts down the
 * revival data and drains key presses. Every 40th such tick it prunes stale health data and
 * narrows it to the current party members, or clears it when there is no party. It also refreshes
 * member skins and asks the server for party state. register must run on the mod bus, because
 * openScreenKey stays null until key mappings are registered.
 */
package talvevio.partyhud.client;

import com.mojang.blaze3d.platform.InputConstants;

import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.packets.RequestPartyStateC2SPacket;
import talvevio.partyhud.network.packets.RequestPlayersListC2SPacket;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

@OnlyIn(Dist.CLIENT)
public class PartyHudKeys {

    // KeyMapping.Category is a record, not an enum.
    private static final KeyMapping.Category PARTYHUD_CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("partyhud", "partyhud"));

    /**
     * Null until onRegisterKeyMappings runs, which is why the tick handler checks it before
     * polling.
     */
    private static KeyMapping openScreenKey;

    /**
     * Counts only ticks with a loaded level, since the handler returns early otherwise; at 20
     * ticks per second, 40 ticks is about 2 seconds.
     */
    private static int tickCounter = 0;

    private PartyHudKeys() {}

    // Register key mapping and listeners
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(PartyHudKeys::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(PartyHudKeys::onClientTick);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Register the category explicitly.
        event.registerCategory(PARTYHUD_CATEGORY);

        // The default binding is H, and the translation key names the binding on the controls
        // screen.
        openScreenKey = new KeyMapping(
                "key.partyhud.open_screen",
                InputConstants.KEY_H,
                PARTYHUD_CATEGORY
        );
        event.register(openScreenKey);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        LocalPlayer local = mc.player;

        // -------------------------------------------------------------
        // Rebuild full Health/FTB datasets ~2s
        // -------------------------------------------------------------
        tickCounter++;

        // Runs at counter values 40, 80, 120 and so on, which keeps the heavier work out of the
        // per-tick path.
        if (tickCounter % 40 == 0) {
            // Prevent stale entries from lingering indefinitely if packets stop arriving.
            PartyHudHealthRegistry.pruneExpired();

            // Reset likely stale state
            PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
            // retainOnly drops health entries for UUIDs outside the member list, so players who
            // leave lose their bars within one interval.
            if (state != null && state.members() != null && !state.members().isEmpty()) {
                PartyHudHealthRegistry.retainOnly(state.members());

                // Refresh skins for party members.
                for (UUID u : state.members()) {
                    SkinCache.refreshSkin(u);
                }
            } else {
                // No party => clear all cached party HUD data (prevents ghost health bars).
                PartyHudHealthRegistry.clear();
            }

            // Request updated party state from server
            if (mc.getConnection() != null) {
                // Sent only while a connection exists.
                ClientPacketDistributor.sendToServer(RequestPartyStateC2SPacket.INSTANCE);
            }
        }

        // -------------------------------------------------------------
        // Update smooth trail every time client-side tick runs
        // -------------------------------------------------------------
        PartyHudHealthRegistry.updateAllTrails();
        // Advances the hardcore-revival client countdown once per tick, alongside the trail
        // update.
        talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalClientData.tickDown();

        // Open PartyHUD players screen
        if (openScreenKey != null) {
            // consumeClick is true once for each queued press, so the loop handles every press
            // since the last tick. With no local player the method returns, and the remaining
            // presses stay queued.
            while (openScreenKey.consumeClick()) {
                if (local == null) return;

                // open the PartyHUD screen
                ClientHooks.openPartyHudPlayersScreen();

                if (mc.getConnection() != null) {
                    // Asks the server for the player list as the screen opens.
                    ClientPacketDistributor.sendToServer(RequestPlayersListC2SPacket.INSTANCE);
                }

                mc.getSoundManager().play(
                        net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                                net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f
                        )
                );
            }
        }

    }
}
