// Stand-in for Minecraft's LookControl: keeps where the mob wants to look and turns its head there on tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    protected double f_24941_, f_24942_, f_24943_;
    protected int f_186068_;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24964_(net.minecraft.world.phys.Vec3 v) { m_24946_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public void m_148051_(Entity target) { m_24946_(target.m_20185_(), target.m_20188_(), target.m_20189_()); }
    /**
     * This stub ignores both turn limits; Minecraft uses them to cap how far the head turns each
     * tick.
     */
    public void m_24960_(Entity target, float yMax, float xMax) { m_148051_(target); }
    public void m_24946_(double x, double y, double z) { f_24941_ = x; f_24942_ = y; f_24943_ = z; f_186068_ = 2; }

    protected boolean m_8106_() { return true; }

    public void m_8128_() {
        if (f_186068_ <= 0) return;
        f_186068_--;
        double dx = f_24941_ - f_24937_.m_20185_(), dz = f_24943_ - f_24937_.m_20189_();
        f_24937_.f_20885_ = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
    }
}
