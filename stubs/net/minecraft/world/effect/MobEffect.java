// Stand-in for Minecraft's MobEffect (and its holder's is()).
package net.minecraft.world.effect;

public record MobEffect(String id) {
    public boolean is(MobEffect other) {
        return equals(other);
    }
}
