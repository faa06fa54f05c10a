// Stand-in for Minecraft's MobEffects: the effects the mod reads.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect POISON = new MobEffect("poison");
    public static final MobEffect REGENERATION = new MobEffect("regeneration");
    public static final MobEffect WITHER = new MobEffect("wither");

    private MobEffects() {
    }
}
