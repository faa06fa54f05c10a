/*
 * Wires the mod into the NeoForge buses from its constructor. Network payloads and the common
 * config are registered on every side. Only the client distribution registers the client config,
 * the client setup listener and the key handling. Client setup registers the HUD overlay, and
 * starts FTB compatibility when the ftbteams mod is loaded. A game-bus login listener passes
 * server-side players to the FTB compatibility code under the same loaded check.
 */
package talvevio.partyhud;

import talvevio.partyhud.client.PartyHudKeys;
import talvevio.partyhud.client.PartyHudOverlay;
import talvevio.partyhud.compat.ftb.PartyHudFtbCompat;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.network.PartyHudNetwork;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod(PartyHud.MODID)
public class PartyHud {

    public static final String MODID = "partyhud";

    public PartyHud(IEventBus modEventBus, ModContainer modContainer) {

        // Register network payloads
        PartyHudNetwork.register(modEventBus);

        // Client-only setup
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            // Registered only on the client distribution, so a dedicated server never loads or
            // writes this file.
            modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "partyhud-clientv2.toml");
            modEventBus.addListener(this::onClientSetup);
            PartyHudKeys.register(modEventBus);
        }

        // Common config
        modContainer.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "partyhud-common.toml");

        // FTB Teams events
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
    }

    /**
     * Builds an identifier in this mod's namespace; for example, id("hud") gives partyhud:hud.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    // ---------------------------------------------------------------------
    //   Client setup
    // ---------------------------------------------------------------------

    private void onClientSetup(FMLClientSetupEvent event) {
        PartyHudOverlay.register();

        // The FTB compatibility code runs only when the ftbteams mod is present in the mod list.
        if (ModList.get().isLoaded("ftbteams")) {
            PartyHudFtbCompat.init();
        }
    }

    // ---------------------------------------------------------------------
    //   FTB Teams: PlayerLoggedIn for the server player
    // ---------------------------------------------------------------------

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The login event carries a generic player, and this pattern match limits the FTB call to
        // server-side players.
        if (event.getEntity() instanceof ServerPlayer sp) {

            // FTB party state
            if (ModList.get().isLoaded("ftbteams")) {
                PartyHudFtbCompat.onPlayerLogin(sp);
            }

        }
    }

}
