// Stand-in for Minecraft's PlayerFaceExtractor: records a player's face.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor g, PlayerSkin skin, int x, int y, int size, int color) {
        g.record("face", x, y, x + size, y + size, skin.texture().toString(), color);
    }
}
