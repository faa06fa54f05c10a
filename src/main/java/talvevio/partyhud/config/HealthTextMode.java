package talvevio.partyhud.config;

/**
 * Stored by name in the client config, with VALUE as the default.
 */
public enum HealthTextMode {
    NONE,     // just the bar, no text
    VALUE,    // "current / max"
    PERCENT   // "45%" style
}
