// Stand-in for Minecraft's SmallFireball: sets what it hits on fire and hurts it; no block fire.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class SmallFireball extends Fireball {
    private static final EntityType<SmallFireball> TYPE = EntityType.Builder.<SmallFireball>m_20704_(SmallFireball::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20712_("small_fireball");

    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }
    public SmallFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) { super(TYPE, shooter, dx, dy, dz, level); }
    public SmallFireball(Level level, double x, double y, double z, double dx, double dy, double dz) { super(TYPE, x, y, z, dx, dy, dz, level); }

    @Override protected void m_5790_(EntityHitResult result) {
        if (m_9236_().f_46443_) return;
        Entity target = result.m_82443_();
        int fire = target.m_20094_();
        target.m_20254_(5);
        // No enchantment damage effects follow a hit by a living owner, unlike Minecraft.
        if (!target.m_6469_(m_269291_().m_269453_(this, m_19749_()), 5.0F)) target.m_7311_(fire);
    }

    @Override protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) m_146870_();
    }
}
