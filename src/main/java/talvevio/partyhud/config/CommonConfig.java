/*
 * Builds a config spec under the "partyhud" section with two boolean switches. One limits party
 * teleport to operators or creative players (default true); the other turns on party sync with FTB
 * Teams (default false). SPEC is built once in the static initializer, after both values are
 * defined.
 */
package talvevio.partyhud.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class CommonConfig {


    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue TP_ONLY_OPS;

    public static final ModConfigSpec.BooleanValue ENABLE_FTB_TEAMS_COMPAT;

    static {
        BUILDER.push("partyhud");

        TP_ONLY_OPS = BUILDER
                .comment("true = party teleport button only for OPs/creatives. false = everyone can use it.")
                .define("tpOnlyOps", true);

        ENABLE_FTB_TEAMS_COMPAT = BUILDER
            .comment(
                    "true = if FTB Teams is installed, PartyHud syncs parties with FTB Teams. " +
                            "false = PartyHud uses only vanilla scoreboard teams."
            )
            .define("enableFtbTeamsCompat", false);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
