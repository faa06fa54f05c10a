package talvevio.partyhud.client;

import talvevio.partyhud.client.screen.PartyHudPlayersScreen;

import net.minecraft.client.Minecraft;

/**
 * Centralized client-side hooks for opening Screens / executing client-only actions.
 */
public class ClientHooks {

  /** Opens the player list screen immediately if a local player exists. */
  public static void openPartyHudPlayersScreen() {
    Minecraft mc = Minecraft.getInstance();
    // Without a local player, such as before joining a world, this does nothing.
    if (mc.player != null) {
      mc.setScreen(new PartyHudPlayersScreen());
    }
  }
}
