/*
 * Draws each status as a bordered box, placing the boxes left to right from a start point with all
 * tops on one anchor row. Each box is sized to fit the icon, drawn from a 32x32 texture scaled to
 * the entry's size. If the entry has a caption, the box also holds it, shrunk and centred under
 * the icon. Boxes are separated by a small fixed gap.
 */
package talvevio.partyhud.client.status;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class PartyHudExternalStatusRenderer {

    private static final RenderPipeline GUI_TEX = RenderPipelines.GUI_TEXTURED;

    /**
     * Captions are drawn at 65% of the normal font size.
     */
    private static final float BOTTOM_TEXT_SCALE = 0.65f;

    private static final int OUTER_GAP_FROM_MAIN_HUD = 6;
    private static final int RAIL_GAP = 2;
    private static final int RAIL_PADDING_X = 2;
    private static final int RAIL_PADDING_TOP = 2;
    private static final int RAIL_PADDING_BOTTOM = 2;
    private static final int ICON_TEXT_GAP = 1;

    private static final int RAIL_BACKGROUND_COLOR = 0x88000000;
    private static final int RAIL_BORDER_COLOR = 0x55FFFFFF;

    private PartyHudExternalStatusRenderer() {
    }

    /**
     * Lets callers offset the start point from the main HUD; render itself does not use this
     * value.
     */
    public static int outerGapFromMainHud() {
        return OUTER_GAP_FROM_MAIN_HUD;
    }

    public static void render(GuiGraphicsExtractor g, Font font, List<PartyHudExternalStatusEntry> statuses, int startX,
            int anchorTopY) {
        if (statuses == null || statuses.isEmpty()) {
            return;
        }

        int x = startX;

        for (PartyHudExternalStatusEntry status : statuses) {
            if (status == null) {
                continue;
            }

            Identifier icon = status.icon();
            if (icon == null) {
                continue;
            }

            int iconSize = Math.max(1, status.iconRenderSize());
            String bottomText = status.bottomText() == null ? "" : status.bottomText();

            // The caption is measured at full size, then scaled and rounded, with a minimum of 1.
            // For example, 20 px of text becomes 13.
            int scaledTextWidth = status.hasBottomText()
                    ? Math.max(1, Math.round(font.width(bottomText) * BOTTOM_TEXT_SCALE))
                    : 0;
            int scaledTextHeight = status.hasBottomText()
                    ? Math.max(1, Math.round(font.lineHeight * BOTTOM_TEXT_SCALE))
                    : 0;

            // Example: an icon of 16 and a caption of 13 give a content width of 16 and a box
            // width of 20. With a 9 px line the box height is 2+16+1+6+2 = 27.
            int contentWidth = Math.max(iconSize, scaledTextWidth);
            int railWidth = contentWidth + (RAIL_PADDING_X * 2);
            int railHeight = RAIL_PADDING_TOP
                    + iconSize
                    + (status.hasBottomText() ? ICON_TEXT_GAP + scaledTextHeight : 0)
                    + RAIL_PADDING_BOTTOM;

            int railTop = anchorTopY;
            int railBottom = railTop + railHeight;

            // The background is filled first, then four one-pixel border strips are drawn over its
            // edges.
            g.fill(x, railTop, x + railWidth, railBottom, RAIL_BACKGROUND_COLOR);
            g.fill(x, railTop, x + railWidth, railTop + 1, RAIL_BORDER_COLOR);
            g.fill(x, railBottom - 1, x + railWidth, railBottom, RAIL_BORDER_COLOR);
            g.fill(x, railTop, x + 1, railBottom, RAIL_BORDER_COLOR);
            g.fill(x + railWidth - 1, railTop, x + railWidth, railBottom, RAIL_BORDER_COLOR);

            int iconX = x + (railWidth - iconSize) / 2;
            int iconY = railTop + RAIL_PADDING_TOP;

            g.pose().pushMatrix();
            g.pose().translate(iconX, iconY);
            // The texture is always blitted as 32x32 and the pose is scaled, so an iconSize of 16
            // halves it. The push/pop pair keeps this transform out of later drawing.
            g.pose().scale(iconSize / 32f, iconSize / 32f);
            g.blit(GUI_TEX, icon, 0, 0, 0.0f, 0.0f, 32, 32, 32, 32);
            g.pose().popMatrix();

            if (status.hasBottomText()) {
                // Integer division centres the caption and puts the odd spare pixel on the right.
                int textX = x + (railWidth - scaledTextWidth) / 2;
                int textY = iconY + iconSize + ICON_TEXT_GAP;

                g.pose().pushMatrix();
                g.pose().translate(textX, textY);
                g.pose().scale(BOTTOM_TEXT_SCALE, BOTTOM_TEXT_SCALE);
                g.text(font, bottomText, 0, 0, status.textColor(), false);
                g.pose().popMatrix();
            }

            // Advance past this box plus the gap; boxes are never wrapped, however many there are.
            x += railWidth + RAIL_GAP;
        }
    }
}
