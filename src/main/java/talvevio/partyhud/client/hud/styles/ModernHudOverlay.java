/*
 * Renders one party member in the modern style inside a pose matrix translated to the given
 * position and scaled by the configured bar scale. Positions come from PartyHudLayout. It draws
 * the head or a gray placeholder, a dark outline, and then 47x6 atlas slices at native size: the
 * empty background, the damage trail, and health tinted by status effect. Health text, the
 * optional name and the status rail are each drawn under a pushed scale that is popped right
 * after.
 */
package talvevio.partyhud.client.hud.styles;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.client.hud.layout.PartyHudLayout;
import talvevio.partyhud.client.hud.layout.PartyHudLayoutMetrics;
import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusRenderer;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class ModernHudOverlay {
private ModernHudOverlay() {}

private static final Identifier MODERN_BAR =
	Identifier.fromNamespaceAndPath("partyhud", "textures/gui/modern_bars.png");

private static final RenderPipeline GUI_TEX = RenderPipelines.GUI_TEXTURED;

/**
 * The atlas is exactly one bar wide, and every blit starts at U 0.
 */
private static final int TEX_W = 47;
private static final int TEX_H = 128;
private static final int BAR_W = 47;
/**
 * The bar height equals the slice height, so slices are drawn without vertical stretching.
 */
private static final int BAR_H = 6;
private static final int BAR_Y_OFFSET = 0;

private static final int NAME_X_OFFSET = 0;
private static final int NAME_Y_OFFSET = 0;
private static final float NAME_TEXT_SCALE = 0.75f;

private static final int HEALTH_TEXT_X_OFFSET = 0;
private static final int HEALTH_TEXT_Y_OFFSET = -8;
private static final float HEALTH_TEXT_SCALE = 0.6f;

private static final int RAIL_X_OFFSET = 0;
private static final int RAIL_Y_OFFSET = 0;
private static final float RAIL_SCALE = 0.75f;

private static int getBarVBase() {
	return 0;
}
/**
 * Slices are 6 rows apart: empty 0, life 6, trail 12, absorption 18, poison 24, wither 30 and ice
 * 36. Together they use 42 of the 128 rows.
 */
private static int getLifeBarV() {
	return 6;
}

private static int getTrailBarV() {
	return getLifeBarV() + BAR_H;
}
private static int getAbsorptionBarV() {
	return getTrailBarV() + BAR_H;
}

private static int getPoisonBarV() {
	return getAbsorptionBarV() + BAR_H;
}
private static int getWitherBarV() {
	return getPoisonBarV() + BAR_H;
}
private static int getIceBarV() {
	return getWitherBarV() + BAR_H;

}


/**
 * Priority is freezing, then wither, then poison, then regeneration or absorption. If none of
 * these is set, or the data is null, the plain life slice is used.
 */
private static int getEffectBarV(PartyHudHealthRegistry.PlayerHudData data) {
	boolean freezing = data != null && data.freezing;
	boolean wither = data != null && data.wither;
	boolean poison = data != null && data.poison;
	boolean regen = data != null && data.regen;
	boolean absorb = data != null && data.absorption > 0f;

	if (freezing) return getIceBarV();
	if (wither) return getWitherBarV();
	if (poison) return getPoisonBarV();
	if (regen || absorb) return getAbsorptionBarV();
	return getLifeBarV();
}

public static void renderFar(
	GuiGraphicsExtractor g,
	UUID uuid,
	String name,
	PartyHudHealthRegistry.PlayerHudData data,
	int x,
	int y,
	int width,
	int height,
	float ratio,
	List<PartyHudExternalStatusEntry> statuses
) {
	// Returns before the matrix push, so nothing needs popping. It also guarantees a positive
	// maxHp for the trail division.
	if (data == null || data.maxHp <= 0) return;

	float hudScale = ClientConfig.BAR_SCALE.get() / 100f;
	g.pose().pushMatrix();
	g.pose().translate(x, y);
	g.pose().scale(hudScale, hudScale);

	// With outer height 16 this gives faceSize 20, barX 24 and barY 18 - 6 - 1 = 11, so the bar
	// bottom lines up one pixel above the face bottom.
	PartyHudLayoutMetrics layout = PartyHudLayout.createAnchoredBottom(
		height,
		BAR_W,
		BAR_H,
		BAR_Y_OFFSET,
		0,
		0
	);

	PlayerSkin skin = SkinCache.getSkin(uuid);
	if (skin != null) {
		HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());
	} else {
		HudCommon.fillRect(g, layout.faceX(), layout.faceY(), layout.faceSize(), layout.faceSize(), 0xFF444444);
	}

	g.fill(
		layout.barX() - 1, layout.barY() - 1,
		layout.barX() + layout.barWidth() + 1, layout.barY() + layout.barHeight() + 1,
		0xFF202020
	);

	int emptyV = getBarVBase();
	// Drawn after the border fill, so only the one-pixel dark outline remains visible. The trail
	// and life slices then overwrite this background from the left.
	g.blit(GUI_TEX, MODERN_BAR, layout.barX(), layout.barY(),
		0, emptyV, BAR_W, BAR_H, BAR_W, BAR_H, TEX_W, TEX_H);

	// ---- trail
	if (data.trailHp > 0.0f && data.maxHp > 0.0f) {
		// The trail uses trailHp / maxHp rather than ratio. For example, 10 of 20 gives 47 * 0.5 =
		// 23.5, truncated to 23 pixels. It only shows where it extends past the life fill drawn
		// next.
		float trailRatio = data.trailHp / data.maxHp;
		int trailFill = (int) (BAR_W * trailRatio);
		if (trailFill > 0) {
			int trailV = getTrailBarV();
			int trailSrcW = (int) (BAR_W * trailRatio);
			g.blit(GUI_TEX, MODERN_BAR, layout.barX(), layout.barY(),
				0, trailV, trailFill, BAR_H, trailSrcW, BAR_H, BAR_W, TEX_H);		}
	}

	// The life width comes from the caller's ratio. Below 1/47 it truncates to 0 and nothing is
	// drawn.
	int fill = (int) (BAR_W * ratio);
	if (fill > 0) {
		int effectV = getEffectBarV(data);
		// Use atlas-space U so that decreasing `fill` cuts the right side (not reshuffles).
		int srcW = (int) (BAR_W * ratio);
		g.blit(GUI_TEX, MODERN_BAR, layout.barX(), layout.barY(),
			0, effectV, fill, BAR_H, srcW, BAR_H, BAR_W, TEX_H);
	}

	Font font = Minecraft.getInstance().font;
	int white = 0xFFFFFFFF;

	String hpTextToDraw = buildHealthText(data);
	g.pose().pushMatrix();
	g.pose().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE);
	if (!hpTextToDraw.isEmpty()) {
		int hpWidth = font.width(hpTextToDraw);
		// Divides by the 0.6 scale because layout values are unscaled. The center 47 becomes 78,
		// and half the text width is subtracted to center the string.
		int hpCenterX = (int) (layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE) - hpWidth / 2 + HEALTH_TEXT_X_OFFSET;
		// With outer height 16 the base value is 17, which becomes 28 after unscaling and 20 after
		// the -8 offset.
		int hpBottomY = (int) (layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_Y_OFFSET;
		g.text(font, hpTextToDraw, hpCenterX, hpBottomY, white, false);
	}
	g.pose().popMatrix();

	if (ClientConfig.SHOW_NAMES.get()) {
		g.pose().pushMatrix();
		g.pose().scale(NAME_TEXT_SCALE, NAME_TEXT_SCALE);
		// Dividing by 0.75 puts the scaled name back at its layout position on screen.
		int nx = (int) (layout.nameX() / NAME_TEXT_SCALE) + NAME_X_OFFSET;
		int ny = (int) (layout.nameY() / NAME_TEXT_SCALE) + NAME_Y_OFFSET;
		g.text(font, name, nx, ny, white, true);
		g.pose().popMatrix();
	}

	// External status rail is fixed to the main HUD.
	// Scale down and place to the right of the HUD.
	g.pose().pushMatrix();
	g.pose().scale(RAIL_SCALE, RAIL_SCALE);
	// The offset is added before dividing, so it stays in unscaled HUD units while the rail draws
	// at 0.75 size.
	int railX = (int) ((layout.railX() + RAIL_X_OFFSET) / RAIL_SCALE);
	int railY = (int) ((layout.railTopY() + RAIL_Y_OFFSET) / RAIL_SCALE);
	PartyHudExternalStatusRenderer.render(g, font, statuses, railX, railY);
	g.pose().popMatrix();

	g.pose().popMatrix();
}

/**
 * VALUE shows health rounded up over the maximum rounded up, with health below zero clamped to 0
 * and rounded absorption appended: hp 7.2, max 20 and absorption 3.6 give "8/20 +4". PERCENT
 * rounds hp / maxHp * 100, so 7.2 of 20 gives "36%". NONE yields an empty string, which renderFar
 * skips.
 */
private static String buildHealthText(PartyHudHealthRegistry.PlayerHudData data) {
	HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

	return switch (mode) {
		case VALUE -> {
			int hp = data.hp > 0 ? (int) Math.ceil(data.hp) : 0;
			int max = (int) Math.ceil(data.maxHp);
			String txt = hp + "/" + max;
			if (data.absorption > 0.0f) {
				txt += " +" + Math.round(data.absorption);
			}
			yield txt;

		}
		case PERCENT -> {
			int pct = data.maxHp > 0 ? Math.round((data.hp / data.maxHp) * 100f) : 0;
			yield pct + "%";
		}
		case NONE -> "";
	};
}

}
