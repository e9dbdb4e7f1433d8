/*
 * Performs the mace's right-click shockwave, gated by a game-time stamp kept in the player's
 * persistent data. When ready, it damages and pushes every living entity within six blocks, except
 * the wielder and its tamed animals, draws rings of sweep particles and plays sounds. It also
 * starts the vanilla item cooldown so the hotbar shows the wait, and wears the mace by one.
 */
package com.allenia.goldswands.items;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Ironbark Mace ripple: a damaging knockback shockwave around the wielder, on a cooldown
 * that is also shown on the hotbar through the player's item cooldowns.
 */
public final class IronbarkMaceRipple {
    private static final String LAST_TAG = "GoldswandsIronbarkRippleAt";
    /** 30 seconds at base speed. */
    private static final int COOLDOWN_TICKS = 600;
    private static final double RADIUS = 6;
    private static final float DAMAGE = 4f;

    private IronbarkMaceRipple() {}

    public static void ripple(ServerPlayer player) {
        if (!(player.getMainHandItem().getItem() instanceof IronbarkMaceItem mace)) return;
        long now = player.level().getGameTime();
        CompoundTag data = player.getPersistentData();
        // The stored stamp, not the hotbar cooldown, decides readiness. With no stamp yet, the
        // first use always goes ahead.
        if (data.contains(LAST_TAG) && !CooldownSpeed.isReady(player, now, data.getLong(LAST_TAG), COOLDOWN_TICKS)) return;
        data.putLong(LAST_TAG, now);
        // The hotbar length is 600 divided by CooldownSpeed.get(), never below one tick. A value
        // of 2 would show 300 ticks.
        player.getCooldowns().addCooldown(mace, Math.max(1, COOLDOWN_TICKS / CooldownSpeed.get()));

        ServerLevel level = player.serverLevel();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(RADIUS),
                e -> e != player && e.isAlive() && !(e instanceof TamableAnimal t && t.isOwnedBy(player)))) {
            double dist = e.distanceTo(player);
            if (dist > RADIUS) continue;
            Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
            // An entity on the wielder's exact spot is pushed along the wielder's flattened look
            // direction.
            if (away.lengthSqr() < 1.0E-4) away = player.getLookAngle().multiply(1, 0, 1);
            // Point blank gives (1+1)*1.2 = 2.4 and the rim gives 1.2, both reduced by knockback
            // resistance.
            double k = (1.0 + (RADIUS - dist) / RADIUS) * 1.2 * (1.0 - e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            Vec3 dir = away.normalize();
            e.hurt(player.damageSources().playerAttack(player), DAMAGE);
            e.push(dir.x * k, 0.35, dir.z * k);
            e.hasImpulse = true;
        }

        // Six rings at radii 1 to 6 with ten particles per block of radius: 10+20+...+60 = 210
        // particles.
        for (double r = 1; r <= RADIUS; r += 1) {
            int n = (int) (r * 10);
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2 * i / n;
                level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        player.getX() + Math.cos(a) * r, player.getY() + 0.1, player.getZ() + Math.sin(a) * r,
                        1, 0, 0.02, 0, 0.01);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 0.5f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.5f, 1.6f);

        // Durability is charged after the effects, so the mace's last point still delivers a full
        // ripple.
        player.getMainHandItem().hurtAndBreak(1, player, p -> p.broadcastBreakEvent(EquipmentSlot.MAINHAND));
    }
}
