// Stand-in for Minecraft's ThrowableProjectile: thrown by a shooter, falls by its gravity and hits the first block (with a collision shape) or entity on its way; no bouncing.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    protected float m_7139_() { return 0.03F; }

    /** The first block with a collision shape the straight path enters, found in steps of a tenth of a block (face from the step's main axis). */
    @javax.annotation.Nullable private net.minecraft.world.phys.BlockHitResult blockOnPath(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to) {
        net.minecraft.world.phys.Vec3 d = to.m_82546_(from);
        int steps = Math.max(1, (int) Math.ceil(d.m_82553_() / 0.1));
        net.minecraft.core.BlockPos last = net.minecraft.core.BlockPos.m_274446_(from);
        for (int i = 1; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.m_82549_(d.m_82490_((double) i / steps));
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274446_(at);
            if (pos.equals(last)) continue;
            net.minecraft.world.level.block.state.BlockState state = m_9236_().m_8055_(pos);
            // The game finds this hit with an exact ray clip against collision shapes; stepping a
            // tenth of a block and treating any cell with a non-empty shape as solid can skip a
            // corner the clip would hit, or stop where the ray misses the shape.
            if (!state.m_60795_() && !state.m_60812_(m_9236_(), pos).m_83281_()) {
                net.minecraft.core.Direction face = net.minecraft.core.Direction.m_122366_(last.m_123341_() - pos.m_123341_(), last.m_123342_() - pos.m_123342_(), last.m_123343_() - pos.m_123343_());
                return new net.minecraft.world.phys.BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return null;
    }

    @Override public void m_8119_() {
        super.m_8119_();
        net.minecraft.world.phys.Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        net.minecraft.world.phys.BlockHitResult block = m_9236_().f_46443_ ? null : blockOnPath(from, to);
        if (block == null || ProjectileUtil.m_37304_(m_9236_(), this, from, block.m_82450_(), m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::m_5603_) != null) moveAndHit();
        else {
            net.minecraftforge.event.entity.ProjectileImpactEvent event = new net.minecraftforge.event.entity.ProjectileImpactEvent(this, block);
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
            if (event.getImpactResult() != net.minecraftforge.event.entity.ProjectileImpactEvent.ImpactResult.SKIP_ENTITY) m_6532_(block);
            if (!m_213877_()) m_6034_(block.m_82450_().f_82479_, block.m_82450_().f_82480_, block.m_82450_().f_82481_);
        }
        // The game uses a drag of 0.8 in water and adds no gravity to an entity marked as having
        // none; here 0.99 and gravity always apply.
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0.0, -m_7139_(), 0.0));
    }
}
