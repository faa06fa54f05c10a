/*
 * Draws Steve's HUD with party member Rex marked as his favorite and checks the recorded draw
 * calls: face, bar sprites, fills and texts. Setup gives Rex 10 health and 4 absorption, then
 * ticks so the values reach the client before any drawing. Tests run in method-name order because
 * the second test changes client config and Rex's state without restoring them, so the first must
 * run while the defaults still hold.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;
import talvevio.partyhud.config.OverlayPosition;
import talvevio.partyhud.config.OverlayStyle;

import host.Host;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.server.level.ServerPlayer;

/** Steve's HUD with his party member Rex as a favorite; the first test reads the default settings. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class HudTest {
    static Host host;
    static ServerPlayer rex;

    @BeforeAll
    static void boot() {
        host = TestHost.boot();
        rex = host.login("Rex");
        TestHost.party(host, "Rex", "Steve");
        host.send("Steve", "mark_favorite_c2s", List.of("Rex", "true"));
        rex.setHealth(10);
        rex.setAbsorptionAmount(4);
        // Ten ticks let Rex's state reach Steve's client; each later change to Rex is followed by
        // another tick(10) for the same reason.
        host.tick(10);
    }

    private static List<Drawn> hud() {
        return host.drawHud().drawn;
    }

    private static List<String> texts() {
        return hud().stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList();
    }

    /**
     * Matches a blit whose recorded text holds the texture name and, optionally, its "uv u,v"
     * offset, e.g. "rpg_bars.png uv 0,18".
     */
    private static boolean blits(String textureAndUv) {
        return hud().stream().anyMatch(d -> d.kind().equals("blit") && d.text().contains(textureAndUv));
    }

    @Test
    void favoriteShowsFaceBarNameAndHealth() {
        List<Drawn> drawn = hud();
        Drawn face = drawn.stream().filter(d -> d.kind().equals("face")).findFirst().orElseThrow();
        assertEquals(List.of(8, 108, 20), List.of(face.x(), face.y(), face.w()));
        assertTrue(blits("compact_bars.png uv 0,0"));
        // With 10 health of a 20 maximum and 4 absorption the health text reads "10/20 +4", and it
        // is drawn before the name.
        assertEquals(List.of("10/20 +4", "Rex"), texts());
    }

    @Test
    void stylesPositionNamesTextModesEffectsAndFill() {
        ClientConfig.OVERLAY_STYLE.set(OverlayStyle.MODERN);
        assertTrue(blits("modern_bars.png"));
        ClientConfig.OVERLAY_STYLE.set(OverlayStyle.RPG);
        assertTrue(blits("rpg_bars.png uv 0,18"));
        rex.setEffect(net.minecraft.world.effect.MobEffects.WITHER, true);
        host.tick(10);
        // Wither on Rex switches the RPG bar to another sprite row: uv 0,30 instead of 0,18.
        assertTrue(blits("rpg_bars.png uv 0,30"));

        ClientConfig.OVERLAY_STYLE.set(OverlayStyle.STANDARD);
        assertTrue(hud().stream().anyMatch(d -> d.kind().equals("fill") && d.w() == 24 && d.color() == 0xFF201020));
        rex.setHealth(20);
        host.tick(10);
        // The STANDARD fill's width follows health: 24 at 10 of 20, then 48 once Rex is back at
        // 20.
        assertTrue(hud().stream().anyMatch(d -> d.kind().equals("fill") && d.w() == 48 && d.color() == 0xFF201020));

        ClientConfig.OVERLAY_POSITION.set(OverlayPosition.BOTTOM_RIGHT);
        Drawn face = hud().stream().filter(d -> d.kind().equals("face")).findFirst().orElseThrow();
        // At BOTTOM_RIGHT the expected face position works out to x 427-10-116-2 = 299 and y
        // 240-10-20-2 = 208 on the 427x240 GUI.
        assertEquals(List.of(427 - 10 - 116 - 2, 240 - 10 - 20 - 2), List.of(face.x(), face.y()));

        ClientConfig.SHOW_NAMES.set(false);
        ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.PERCENT);
        // With names off and PERCENT mode, Rex at full health leaves a single text, "100%".
        assertEquals(List.of("100%"), texts());
        ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.NONE);
        assertEquals(List.of(), texts());

        host.send("Steve", "mark_favorite_c2s", List.of("Rex", "false"));
        assertFalse(hud().stream().anyMatch(d -> d.kind().equals("face")));
    }
}
