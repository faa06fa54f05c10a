/*
 * Computes where each part of a party member HUD sits, relative to the HUD origin, from the outer
 * height and the bar size, and returns the positions as one PartyHudLayoutMetrics. Both overlay
 * styles call it once per render before drawing anything.
 */
package talvevio.partyhud.client.hud.layout;

import talvevio.partyhud.client.status.PartyHudExternalStatusRenderer;

public final class PartyHudLayout {
	private PartyHudLayout() {
	}

	public static PartyHudLayoutMetrics createAnchoredBottom(
		int outerHeight,
		int barWidth,
		int barHeight,
		int barYOffset,
		int nameYOffset,
		int healthTextYOffset
	) {
		// The face is 1.25 times the outer height, truncated: 16 gives 20 and 10 gives 12. Every
		// later position is derived from it.
		int faceSize = (int)(outerHeight * 1.25f);
		int faceX = FACE_X;
		int faceY = FACE_Y;
		int barX = faceX + faceSize + BAR_GAP_FROM_FACE;
		int faceBottom = faceY + faceSize;
		// Puts the bar's bottom one pixel above the face's bottom. With faceSize 20 and barHeight
		// 12, faceBottom is 18 and baseBarY is 5.
		int baseBarY = faceBottom - barHeight - 1;
		int barY = baseBarY + barYOffset;

		int barBottom = barY + barHeight;
		int nameX = barX + NAME_GAP_X;
		// Moves the name 9 pixels above the bar's top, so barY 5 puts it at -4 before the offset.
		int nameY = barY - NAME_GAP_ABOVE_BAR + nameYOffset;
		int healthTextBaseCenterX = barX + barWidth / 2;
		int healthTextBaseBottomY = barBottom + HEALTH_TEXT_GAP_FROM_BAR_BOTTOM + healthTextYOffset;

		// Place the status rail to the RIGHT of the main HUD bar and keep its top edge aligned to the main HUD's top.
		int railX = barX + barWidth + PartyHudExternalStatusRenderer.outerGapFromMainHud();
		int railTopY = faceY;

		return new PartyHudLayoutMetrics(
			faceX,
			faceY,
			faceSize,
			barX,
			barY,
			barWidth,
			barHeight,
			nameX,
			nameY,
			healthTextBaseCenterX,
			healthTextBaseBottomY,
			railX,
			railTopY
		);
	}

	private static final int FACE_X = -2;
	private static final int FACE_Y = -2;
	private static final int BAR_GAP_FROM_FACE = 6;
	private static final int NAME_GAP_X = 2;
	private static final int NAME_GAP_ABOVE_BAR = 9;
	private static final int HEALTH_TEXT_GAP_FROM_BAR_BOTTOM = 0;
}
