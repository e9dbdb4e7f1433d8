/*
 * A thrown projectile that sets a block where it lands, then shows a burst of particles and plays
 * a sound. Entity hits take the block position from the struck entity. Block hits use the position
 * beside the struck block on the face that was hit. Both routes go through web, which changes the
 * block only when the current state there passes its check. The generic HitResult handler runs on
 * every impact, emits the effects at the projectile's own coordinates, and finishes by calling
 * m_146870_.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class StickyGlobEntity extends ThrowableItemProjectile {
    public StickyGlobEntity(EntityType<? extends StickyGlobEntity> type, Level level) {
        super(type, level);
    }

    public StickyGlobEntity(Level level, LivingEntity shooter) {
        super(ModEntities.STICKY_GLOB.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_41863_;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // The position comes from the struck entity's m_20183_, not from the projectile, so the
        // block lands at the entity rather than at the impact point.
        web(result.m_82443_().m_20183_());
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // Place the web on the side of the block that was hit
        BlockPos at = result.m_82425_().m_121945_(result.m_82434_());
        web(at);
    }

    private void web(BlockPos pos) {
        // The block change is skipped whenever m_5776_ is true, so only one side of the game
        // writes the block.
        if (m_9236_().m_5776_()) return;
        if (m_9236_().m_8055_(pos).m_247087_()) {
            m_9236_().m_46597_(pos, Blocks.f_50033_.m_49966_());
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Effects are sent only from a ServerLevel, so a hit seen on the other side adds nothing
        // here.
        if (!(m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_()),
                m_20185_(), m_20186_(), m_20189_(),
                12, 0.2, 0.2, 0.2, 0.05);
        level.m_6263_(
                null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11968_, m_5720_(), 1.0F, 1.4F);
        m_146870_();
    }
}
