/*
 * Immutable positions and sizes built by PartyHudLayout and read by the overlay renderers.
 */
package talvevio.partyhud.client.hud.layout;

public record PartyHudLayoutMetrics(
	int faceX,
	int faceY,
	int faceSize,
	int barX,
	int barY,
	int barWidth,
	int barHeight,
	int nameX,
	int nameY,
	int healthTextBaseCenterX,
	int healthTextBaseBottomY,
	int railX,
	int railTopY
) {
}
