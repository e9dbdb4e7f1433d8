// Stand-in for Minecraft's Projectile: an entity with an owner (kept by UUID), shot along a direction; the hit callbacks are called by the moving subclasses.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements TraceableEntity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * A null owner clears the stored owner here, unlike Minecraft, which ignores null and keeps
     * the previous owner.
     */
    public void m_5602_(@Nullable Entity owner) {
        ownerUUID = owner == null ? null : owner.m_20148_();
        cachedOwner = owner;
    }

    @Nullable @Override public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel sl) cachedOwner = sl.m_8791_(ownerUUID);
        // On a client level this still returns a removed cached owner, unlike Minecraft, which
        // returns null.
        return cachedOwner;
    }

    /** Aims along the given direction with the game's random spread; the motion is the direction scaled by the velocity. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_(f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy), f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy), f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        m_20256_(v);
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * 180.0 / Math.PI));
        m_146926_((float) (Math.atan2(v.f_82480_, h) * 180.0 / Math.PI));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float r = (float) Math.PI / 180.0F;
        double x = -Math.sin(yRot * r) * Math.cos(xRot * r);
        double y = -Math.sin((xRot + roll) * r);
        double z = Math.cos(yRot * r) * Math.cos(xRot * r);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(m.f_82479_, shooter.m_20096_() ? 0.0 : m.f_82480_, m.f_82481_));
    }
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) { m_37251_(shooter, xRot, yRot, roll, velocity, inaccuracy); }

    /** Turns the projectile to face its motion. */
    protected void m_37283_() {
        net.minecraft.world.phys.Vec3 v = m_20184_();
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        // Sets the angles outright, unlike Minecraft, which eases them from the previous angles.
        m_146926_((float) (Math.atan2(v.f_82480_, h) * 180.0 / Math.PI));
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * 180.0 / Math.PI));
    }

    protected boolean m_5603_(Entity target) {
        if (target.m_5833_() || !target.m_6084_() || !target.m_6087_()) return false;
        Entity owner = m_19749_();
        // The owner can never be hit here, unlike Minecraft, which allows it once the projectile
        // has left the owner.
        return owner == null || !owner.m_20365_(target) && owner != target;
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }
    protected void m_5790_(EntityHitResult result) {}
    protected void m_8060_(BlockHitResult result) {}

    /** One step along the motion: hits the first entity crossed (after Forge's ProjectileImpactEvent), then moves. */
    void moveAndHit() {
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        EntityHitResult hit = ProjectileUtil.m_37304_(m_9236_(), this, from, to, m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::m_5603_);
        if (hit != null && !m_9236_().f_46443_) {
            net.minecraftforge.event.entity.ProjectileImpactEvent event = new net.minecraftforge.event.entity.ProjectileImpactEvent(this, hit);
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
            if (event.getImpactResult() != net.minecraftforge.event.entity.ProjectileImpactEvent.ImpactResult.SKIP_ENTITY) m_6532_(hit);
        }
        if (!m_213877_()) m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Saves only the owner, unlike Minecraft, which also writes LeftOwner and HasBeenShot.
     */
    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; } }
}
