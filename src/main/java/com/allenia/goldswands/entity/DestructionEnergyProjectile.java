/*
 * A Fireball subclass that emits particles every m_8119_ call when it is in a ServerLevel, and on
 * impact (outside the client side) may explode and then always removes itself. The explosion uses
 * the Explosion class only to collect the affected positions. explode then clears those blocks
 * itself and plays its own sound and particle burst.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

public class DestructionEnergyProjectile extends Fireball {
    /**
     * This is the radius passed to the Explosion in explode. It is protected and not final, so
     * subclasses can change it before impact.
     */
    protected float explosionPower = 4.0f;

    public DestructionEnergyProjectile(EntityType<? extends DestructionEnergyProjectile> type, Level level) {
        super(type, level);
    }

    public DestructionEnergyProjectile(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        // This constructor passes the mod's registered DESTRUCTION_ENERGY_PROJECTILE type to the
        // parent, the type the other constructor is handed when the entity is built from it.
        super(ModEntities.DESTRUCTION_ENERGY_PROJECTILE.get(), shooter, dx, dy, dz, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.05, 0.05, 0.05, 0.0);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // This is an early return, so the explosion and the m_146870_ call below never run on the
        // client side.
        if (this.m_9236_().m_5776_()) return;

        // m_146870_ runs whether or not shouldExplode allowed the blast, so every hit ends the
        // projectile.
        if (shouldExplode(result)) explode();
        this.m_146870_();
    }

    /** Whether this projectile should trigger its explosion. Override to customize. */
    protected boolean shouldExplode(HitResult result) {
        return true;
    }

    private void explode() {
        Level level = this.m_9236_();
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        // m_46061_ only fills the position list read through m_46081_. The explosion is never
        // finalized, so the block removal, sound and particles below are the only visible result.
        Explosion explosion = new Explosion(level, this, null, null, x, y, z, explosionPower, false, Explosion.BlockInteraction.DESTROY);
        explosion.m_46061_();

        // Remove the affected blocks directly instead of finalizing the explosion
        for (BlockPos pos : explosion.m_46081_()) {
            BlockState state = level.m_8055_(pos);
            // Air positions are skipped. Every other collected position is cleared one at a time.
            if (!state.m_60795_()) {
                level.m_7471_(pos, false);
            }
        }

        // The two random draws come from the same source and are subtracted, so the variation is
        // centred on zero around a base pitch factor of 0.7.
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0f, (1.0f + (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 0.2f) * 0.7f);

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123813_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
