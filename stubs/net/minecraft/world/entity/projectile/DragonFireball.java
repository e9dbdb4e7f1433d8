// Stand-in for Minecraft's DragonFireball: a hurting projectile that is removed where it hits; no lingering cloud.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class DragonFireball extends AbstractHurtingProjectile {
    private static final EntityType<DragonFireball> TYPE = EntityType.Builder.<DragonFireball>m_20704_(DragonFireball::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20712_("dragon_fireball");

    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) { super(type, level); }
    public DragonFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) { super(TYPE, shooter, dx, dy, dz, level); }

    @Override protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Removed on any server-side hit, unlike Minecraft, which skips a hit on its own owner.
        if (!m_9236_().f_46443_) m_146870_();
    }
}
