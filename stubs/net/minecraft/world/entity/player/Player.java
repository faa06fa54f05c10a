// Stand-in for Minecraft's Player (with LivingEntity's health and effects): chat to a player prints [chat NAME] text.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import host.Host;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final GameProfile profile;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20;
    private float maxHealth = 20;
    private float absorption;

    protected Player(UUID uuid, String name) {
        super(uuid, name);
        this.profile = new GameProfile(uuid, name);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, maxHealth));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /**
     * Minecraft has no such setter; its maximum comes from the max-health attribute.
     */
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        setHealth(health);
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    /**
     * No upper cap here. Minecraft also clamps absorption to the entity's maximum absorption.
     */
    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0, absorption);
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public void setEffect(MobEffect effect, boolean active) {
        // Effects here have no duration or amplifier and never expire.
        if (active) effects.put(effect, new MobEffectInstance(effect));
        else effects.remove(effect);
    }

    public void sendSystemMessage(Component message) {
        // Prints to the console instead of sending to the player's chat.
        Host.print("[chat " + getScoreboardName() + "] " + message.getString());
    }
}
