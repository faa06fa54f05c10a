// Stand-in for NeoForge's FMLEnvironment: the host runs the client (with the integrated server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    /**
     * Never DEDICATED_SERVER here.
     */
    public static Dist getDist() {
        return Dist.CLIENT;
    }
}
