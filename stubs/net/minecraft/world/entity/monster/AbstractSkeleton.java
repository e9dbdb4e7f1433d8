// Stand-in for Minecraft's AbstractSkeleton: an undead Monster that shoots arrows at its target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements net.minecraft.world.entity.monster.RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    @Override public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21641_; }

    @javax.annotation.Nullable protected net.minecraft.sounds.SoundEvent m_7878_() { return null; }
    /** The arrow this skeleton shoots for the given ammunition. */
    protected net.minecraft.world.entity.projectile.AbstractArrow m_7932_(net.minecraft.world.item.ItemStack ammo, float power) {
        net.minecraft.world.entity.projectile.Arrow arrow = new net.minecraft.world.entity.projectile.Arrow(m_9236_(), this);
        arrow.m_36745_(this, power);
        return arrow;
    }

    public static AttributeSupplier.Builder m_32166_() { return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25); }
    /** Picks the bow or melee goal by the held item; goals of the game are not rebuilt here, so nothing changes. */
    public void m_32164_() {}
    @Override public void m_6504_(LivingEntity target, float power) {
        net.minecraft.world.entity.projectile.AbstractArrow arrow = m_7932_(m_6298_(m_21205_()), power);
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double dy = target.m_20227_(1.0 / 3.0) - arrow.m_20186_();
        arrow.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, 14 - m_9236_().m_46791_().m_19028_() * 4);
        m_9236_().m_7967_(arrow);
    }
}
