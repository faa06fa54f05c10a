// Stand-in for FTB Teams' TeamProperties: the display name the mod reads and writes.
package dev.ftb.mods.ftbteams.api.property;

public final class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME = new TeamProperty<>("display_name", "");

    private TeamProperties() {
    }
}
