/*
 * Eight anchor spots for the overlay; CENTER_LEFT is the default.
 */
package talvevio.partyhud.config;

public enum OverlayPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER_LEFT,
    CENTER_RIGHT,
    TOP_CENTER,
    BOTTOM_CENTER
}
