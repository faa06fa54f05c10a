/*
 * Four overlay looks; the config uses COMPACT by default.
 */
package talvevio.partyhud.config;

public enum OverlayStyle {
    STANDARD,
    MODERN,
    COMPACT,
    RPG
}
