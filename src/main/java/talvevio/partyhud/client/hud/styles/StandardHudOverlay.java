/*
 * Draws one party member's compact HUD entry with solid colour fills instead of a texture: face,
 * framed health bar, HP text, optional name and status rail. The flow matches the textured style:
 * a max-HP guard, a pushed and scaled pose, positions from PartyHudLayout, the bar layered back to
 * front, then separately scaled text and rail, each with a matching pop. The bar's height comes
 * from the given height rather than a fixed constant, and its fill colour is chosen from the
 * effect flags in data.
 */
package talvevio.partyhud.client.hud.styles;

import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.client.hud.layout.PartyHudLayout;
import talvevio.partyhud.client.hud.layout.PartyHudLayoutMetrics;
import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusRenderer;
import talvevio.partyhud.config.ClientConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public final class StandardHudOverlay {
    private static final int BAR_W = 48;
    private static final int BAR_Y_OFFSET = 0;
    private static final int NAME_X_OFFSET = 0;
    private static final int NAME_Y_OFFSET = 0;
    private static final float NAME_TEXT_SCALE = 0.75F;
    private static final int HEALTH_TEXT_X_OFFSET = 0;
    private static final int HEALTH_TEXT_Y_OFFSET = -10;
    private static final float HEALTH_TEXT_SCALE = 0.6F;
    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75F;

    private StandardHudOverlay() {
    }

    public static void renderFar(
        GuiGraphicsExtractor g,
        UUID uuid,
        String name,
        PartyHudHealthRegistry.PlayerHudData data,
        int x, int y,
        int width, int height,
        float ratio,
        List<PartyHudExternalStatusEntry> statuses
    ) {
        // Returns without drawing when data is null or maxHp is zero or negative.
        if (data != null && !(data.maxHp <= 0.0F)) {
            float hudScale = ClientConfig.BAR_SCALE.get() / 100.0F;
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            g.pose().scale(hudScale, hudScale);
            // Bar takes half the entry height, e.g. 20 gives 10, with integer division dropping
            // odd remainders.
            int barH = height / 2;
            PartyHudLayoutMetrics layout = PartyHudLayout.createAnchoredBottom(
                height, BAR_W, barH, BAR_Y_OFFSET, NAME_X_OFFSET, NAME_Y_OFFSET
            );
            // Without a cached skin, a dark grey square of the same size stands in for the face.
            PlayerSkin skin = SkinCache.getSkin(uuid);
            if (skin != null) {
                HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());
            } else {
                HudCommon.fillRect(g, layout.faceX(), layout.faceY(), layout.faceSize(), layout.faceSize(), 0xFF444444);
            }

            // One-pixel dark frame; the inner fill below covers everything but the border.
            g.fill(
                layout.barX() - 1,
                layout.barY() - 1,
                layout.barX() + layout.barWidth() + 1,
                layout.barY() + layout.barHeight() + 1,
                0xFF202020
            );
            // Empty-bar background, seen wherever neither trail nor fill reaches.
            g.fill(
                layout.barX(),
                layout.barY(),
                layout.barX() + layout.barWidth(),
                layout.barY() + layout.barHeight(),
                0xFF303030
            );
            if (data.trailHp > 0.0F && data.maxHp > 0.0F) {
                float trailRatio = data.trailHp / data.maxHp;
                // Scales by layout.barWidth(); e.g. trailHp 10 of maxHp 20 over 48 px gives 24 px
                // of dark red.
                int trailFilled = (int)(layout.barWidth() * trailRatio);
                if (trailFilled > 0) {
                    g.fill(
                        layout.barX(),
                        layout.barY(),
                        layout.barX() + trailFilled,
                        layout.barY() + layout.barHeight(),
                        0xFF660000
                    );
                }
            }

            int filled = (int)(layout.barWidth() * ratio);
            // Red by default; wither beats poison, which beats regen. Absorption does not change
            // the colour here.
            int barColor = 0xFFCC0000;
            if (data.wither) {
                barColor = 0xFF201020;
            } else if (data.poison) {
                barColor = 0xFF00AA00;
            } else if (data.regen) {
                barColor = 0xFFFFCC00;
            }

            // Freezing overrides any other effect colour.
            if (data.freezing) {
                barColor = 0xFFA0E0FF;
            }

            // Width from the caller's ratio, truncated; 0.5 over 48 px gives 24. Drawn last so it
            // covers the trail.
            g.fill(layout.barX(), layout.barY(), layout.barX() + filled, layout.barY() + layout.barHeight(), barColor);
            Font font = Minecraft.getInstance().font;
            int textColor = 0xFFFFFFFF;
            String hpTextToDraw = buildHealthText(data);
            g.pose().pushMatrix();
            g.pose().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE);
            if (!hpTextToDraw.isEmpty()) {
                int textWidth = font.width(hpTextToDraw);
                int textX = (int)(layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE) - textWidth / 2 + HEALTH_TEXT_X_OFFSET;
                // Health text sits two scaled units higher than in the textured style.
                int textY = (int)(layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_Y_OFFSET;
                g.text(font, hpTextToDraw, textX, textY, textColor, false);
            }

            g.pose().popMatrix();
            // Name is drawn with a shadow, unlike the health text.
            if (ClientConfig.SHOW_NAMES.get()) {
                g.pose().pushMatrix();
                g.pose().scale(NAME_TEXT_SCALE, NAME_TEXT_SCALE);
                int nameX = (int)(layout.nameX() / NAME_TEXT_SCALE) + NAME_X_OFFSET;
                int nameY = (int)(layout.nameY() / NAME_TEXT_SCALE) + NAME_Y_OFFSET;
                g.text(font, name, nameX, nameY, textColor, true);
                g.pose().popMatrix();
            }

            g.pose().pushMatrix();
            g.pose().scale(RAIL_SCALE, RAIL_SCALE);
            // Rail origin is divided by RAIL_SCALE so it lands on the layout position under the
            // scaled pose.
            PartyHudExternalStatusRenderer.render(
                g,
                font,
                statuses,
                (int)((layout.railX() + RAIL_X_OFFSET) / RAIL_SCALE),
                (int)((layout.railTopY() + RAIL_Y_OFFSET) / RAIL_SCALE)
            );
            g.pose().popMatrix();
            // Matches the first push, restoring the caller's pose.
            g.pose().popMatrix();
        }
    }

    private static String buildHealthText(PartyHudHealthRegistry.PlayerHudData data) {
        return switch (ClientConfig.HEALTH_TEXT_MODE.get()) {
            case VALUE -> {
                // Example: hp 7.2, maxHp 20, absorption 3.6 gives "8/20 +4"; zero or negative hp
                // shows as 0.
                int hpInt = data.hp > 0.0F ? (int)Math.ceil(data.hp) : 0;
                int maxInt = (int)Math.ceil(data.maxHp);
                String t = hpInt + "/" + maxInt;
                if (data.absorption > 0.0F) {
                    t = t + " +" + Math.round(data.absorption);
                }

                yield t;
            }
            case PERCENT -> {
                // Example: hp 7.2 of 20 gives 36%.
                int pct = data.maxHp > 0.0F ? Math.round(data.hp / data.maxHp * 100.0F) : 0;
                yield pct + "%";
            }
            // Empty text makes the caller skip drawing the health line.
            case NONE -> "";
        };
    }
}
