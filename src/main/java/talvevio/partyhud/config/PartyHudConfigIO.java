/*
 * Persists the current client values by saving ClientConfig.SPEC.
 */
package talvevio.partyhud.config;

public class PartyHudConfigIO {

    public static void saveClientConfig() {
        ClientConfig.SPEC.save();
    }
}
