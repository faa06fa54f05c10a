/*
 * Builds the client-side HUD config spec once, in a static initializer. Every value sits under the
 * "Party HUD Client" section: where the overlay sits, its look, whether names show, how health
 * text is drawn, and a bar size. Other code reads the typed value handles, and SPEC is what gets
 * registered and saved.
 */
package talvevio.partyhud.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ClientConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    // ------------------------------------------------------------
    // Réglages du HUD d'état
    // ------------------------------------------------------------
    public static final ModConfigSpec.EnumValue<OverlayPosition> OVERLAY_POSITION;
    public static final ModConfigSpec.EnumValue<OverlayStyle> OVERLAY_STYLE;
    public static final ModConfigSpec.BooleanValue SHOW_NAMES;
    public static final ModConfigSpec.EnumValue<HealthTextMode> HEALTH_TEXT_MODE;
    public static final ModConfigSpec.IntValue BAR_SCALE;

    static {
        // push and pop bracket the section, so every value defined between them shares the one
        // section.
        BUILDER.push("Party HUD Client");

        OVERLAY_POSITION =
            BUILDER
                .comment("Position of the party HUD overlay")
                .defineEnum("overlayPosition", OverlayPosition.CENTER_LEFT);

        OVERLAY_STYLE =
            BUILDER
                .comment("Overlay style: STANDARD, MODERN, COMPACT or RPG")
                .defineEnum("overlayStyle", OverlayStyle.COMPACT);

        SHOW_NAMES =
            BUILDER
                .comment("Show player names on the party HUD.")
                .define("showNames", true);

        HEALTH_TEXT_MODE =
            BUILDER
                .comment("Health text mode: NONE, VALUE, PERCENT.")
                .defineEnum("healthTextMode", HealthTextMode.VALUE);

        // Integer percent in the range 30 to 100 inclusive, default 100. For example, 50 means
        // bars at half their default size, going by the option's comment.
        BAR_SCALE =
            BUILDER
                .comment("Global scale for party HUD bars (30-100, as percent of default size).")
                .defineInRange("barScale", 100, 30, 100);

        BUILDER.pop();

        // build runs last, so SPEC includes all five values defined above.
        SPEC = BUILDER.build();
    }
}
