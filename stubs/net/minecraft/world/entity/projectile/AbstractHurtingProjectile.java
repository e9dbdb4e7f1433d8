// Stand-in for Minecraft's AbstractHurtingProjectile: flies by its power vector with no gravity and hits the first entity on its way; no block collision.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_, f_36814_, f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z, double dx, double dy, double dz, Level level) {
        this(type, level);
        m_7678_(x, y, z, m_146908_(), m_146909_());
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d != 0.0) { f_36813_ = dx / d * 0.1; f_36814_ = dy / d * 0.1; f_36815_ = dz / d * 0.1; }
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), dx, dy, dz, level);
        m_5602_(shooter);
        m_146922_(shooter.m_146908_());
        m_146926_(shooter.m_146909_());
    }

    protected float m_6884_() { return 0.95F; }

    /**
     * Keeps moving even when its owner is removed or its chunk is not loaded, unlike Minecraft,
     * which then removes it on the server.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        // Always m_6884_, even in water, unlike Minecraft, which uses 0.8 there.
        float inertia = m_6884_();
        m_20256_(m_20184_().m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(inertia));
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("power", doubles(f_36813_, f_36814_, f_36815_));
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        net.minecraft.nbt.ListTag p = tag.m_128437_("power", 6);
        if (p.size() == 3) { f_36813_ = p.m_128772_(0); f_36814_ = p.m_128772_(1); f_36815_ = p.m_128772_(2); }
    }

    private static net.minecraft.nbt.ListTag doubles(double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (double v : values) list.add(net.minecraft.nbt.DoubleTag.m_128500_(v));
        return list;
    }
}
