// Stand-in for Minecraft's LargeFireball: explodes with its power where it hits (through the level's explode).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends Fireball {
    private int f_37197_ = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }

    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int power) {
        super(EntityType.f_20463_, shooter, dx, dy, dz, level);
        this.f_37197_ = power;
    }

    @Override protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) {
            // Never sets fire, unlike Minecraft, which passes the mob-griefing rule as the fire
            // flag.
            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), f_37197_, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }

    @Override protected void m_5790_(EntityHitResult result) {
        if (m_9236_().f_46443_) return;
        result.m_82443_().m_6469_(m_269291_().m_269453_(this, m_19749_()), 6.0F);
    }
}
