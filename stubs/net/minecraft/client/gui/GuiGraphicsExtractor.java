// Stand-in for Minecraft's GuiGraphicsExtractor: records what is drawn (texts, fills, blits, player faces,
// tooltips) at its position after the pose transform, instead of rendering it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** One thing drawn: kind (text, fill, blit, face, tooltip), bounds on the GUI, text or texture, colour. */
    public record Drawn(String kind, int x, int y, int w, int h, String text, int color) {
        @Override
        public String toString() {
            return kind + " " + x + "," + y + " " + w + "x" + h + (text.isEmpty() ? "" : " \"" + text + "\"") + String.format(" #%08X", color);
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void record(String kind, int x1, int y1, int x2, int y2, String text, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        drawn.add(new Drawn(kind, Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y), text, color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), "", color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int uWidth, int vHeight, int texW, int texH) {
        // The region size uWidth by vHeight and the texture size are not recorded, so a scaled
        // blit looks the same as an unscaled one in this stub.
        record("blit", x, y, x + w, y + h, texture + " uv " + (int) u + "," + (int) v, 0xFFFFFFFF);
    }

    /**
     * The shadow flag is not recorded, so shadowed and plain text look alike in the record.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, x + font.width(text), y + font.lineHeight, text, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void tooltip(Font font, List<ClientTooltipComponent> lines, int x, int y,
            DefaultTooltipPositioner positioner, Identifier background) {
        // The positioner is ignored, so lines always start 12 right of and 12 above the given
        // point. Minecraft's default positioner moves a tooltip that would run off the screen.
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).text().text();
            record("tooltip", x + 12, y - 12 + i * font.lineHeight, x + 12 + font.width(line), y - 12 + (i + 1) * font.lineHeight, line, 0xFFFFFFFF);
        }
    }
}
