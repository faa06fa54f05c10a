/*
 * Draws the party HUD on top of the in-game HUD. register() subscribes onRenderGui to the game
 * event bus, and each RenderGuiEvent.Post passes its graphics, partial tick and GUI size to
 * PartyHudRenderer.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.client.hud.PartyHudRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Hooks the party HUD into the in-game HUD.
 */
public class PartyHudOverlay {

    public static void register() {
        // Post fires after the vanilla HUD layers are drawn, so the party HUD lands above them.
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class, PartyHudOverlay::onRenderGui);
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        PartyHudRenderer.render(graphics, event.getPartialTick(), graphics.guiWidth(), graphics.guiHeight());
    }
}
