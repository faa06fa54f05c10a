package talvevio.partyhud.client.hud;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Gedeelde helpers (kleur, HP tekst, invuren, head, fill) voor de HUD.
 */
public final class HudCommon {

    private HudCommon() {
    }

    /* =========================
       KLEUR / STATUS EFFECTS
       ========================= */

    /**
     * Bepaalt de HP-balk kleur op basis van effects op de speler.
     * WITHER overschrijft alles en geeft altijd een donkere kleur.
     */
    public static int getHealthBarColor(AbstractClientPlayer target) {
        int color = 0xFFCC0000; // rood

        Collection<MobEffectInstance> effects = target.getActiveEffects();

        // Wither heeft absolute prioriteit
        for (MobEffectInstance effect : effects) {
            // Wither is checked in its own pass before the others, so it wins no matter where it
            // sits in the effect list.
            if (effect.getEffect().is(MobEffects.WITHER)) {
                return 0xFF201020;
            }
        }

        // Poison: groen
        // Regeneration: goud, alleen als er geen poison actief is
        for (MobEffectInstance effect : effects) {
            if (effect.getEffect().is(MobEffects.POISON)) {
                color = 0xFF00AA00;
                continue;
            }
            if (effect.getEffect().is(MobEffects.REGENERATION)) {
                // Poison wins whatever the order. If regeneration comes first it sets gold, and a
                // later poison still sets green. If poison comes first, the colour is no longer
                // red and regeneration is ignored.
                if (color == 0xFFCC0000) { // geen poison actief
                    color = 0xFFFFCC00;
                }
            }
        }

        return color;
    }

    /* =========================
       HP TEKST HELPERS
       ========================= */

    /** "HP/maxHP" tekst, aangevuld met absorption als die er is. */
    public static String buildHpText(AbstractClientPlayer target, float hp, float maxHp) {
        // Zero or negative hp shows as 0. Otherwise the value is rounded up, so 19.2 shows as 20
        // and 0.5 as 1.
        int hpInt    = hp > 0.0f ? (int) Math.ceil(hp) : 0;
        int maxHpInt = (int) Math.ceil(maxHp);
        String hpText = hpInt + "/" + maxHpInt;

        float absorption = target.getAbsorptionAmount();
        if (absorption > 0.0f) {
            // Absorption points are shown as hearts, two points per heart and rounded half up: 5.0
            // gives "+3".
            int extraHearts = Math.round(absorption / 2.0f);
            hpText = hpText + " +" + extraHearts;
        }

        return hpText;
    }

    public static String buildHpPercentText(float hp, float maxHp) {
        if (maxHp <= 0.0f) return "0%";
        // Not clamped: hp 7 of 20 gives 35%, and hp above max gives more than 100%.
        int pct = Math.round((hp / maxHp) * 100.0f);
        return pct + "%";
    }

    /* =========================
       INVUREN
       ========================= */

    /**
     * Invuren-drempel van 25 %: frozen >= required/4.
     */
    public static boolean isFreezing(AbstractClientPlayer player) {
        int frozen = player.getTicksFrozen();
        int required = player.getTicksRequiredToFreeze();
        // Integer division: required 140 gives a threshold of 35. The frozen > 0 test stops a
        // threshold of 0 (required below 4) from flagging an unfrozen player.
        return frozen > 0 && frozen >= required / 4;
    }

    /* =========================
       RENDER HELPERS
       ========================= */

    /** Tekent het speler-gezicht op (x, y). No-op als skin null is. */
    public static void renderHead(GuiGraphicsExtractor g,
                                  PlayerSkin skin,
                                  int x, int y, int size) {
        if (skin == null) return;
        PlayerFaceExtractor.extractRenderState(g, skin, x, y, size, 0xFFFFFFFF);
    }

    public static void fillRect(GuiGraphicsExtractor g,
                                int x, int y, int w, int h, int color) {
        // fill takes two corners, so width and height become x2 = x + w and y2 = y + h.
        g.fill(x, y, x + w, y + h, color);
    }
}
