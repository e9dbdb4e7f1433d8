/*
 * Decides, for a fireball impact, whether to send the fireball back toward its shooter. resolve
 * checks a persistent-data flag first, so a fireball deflected once reports RESOLVE_DOUBLE_DAMAGE
 * on every later impact, whatever it hits; otherwise a hit on a WildfireEntity or
 * AmalgamationEntity runs deflect and reports DEFLECTED. deflect re-aims the fireball, doubles its
 * speed, redirects its acceleration, gives it the struck entity as owner and sets the flag; the
 * caller acts on the returned Outcome.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Deflects a fireball that hits a Wildfire or an Amalgamation back toward its
 * shooter. A fireball that was already deflected is not deflected a second time.
 */
public final class WildfireFireballDeflect {

    /**
     * Kept in the fireball's persistent data, so the mark stays with that fireball.
     */
    private static final String DEFLECTED_TAG = "goldswands_wildfire_deflected";

    /** What {@link #resolve} decided to do with the projectile. */
    public enum Outcome {
        /** Not a deflect concern. */
        NOT_INVOLVED,
        /** We just deflected it and re-owned/re-aimed it. */
        DEFLECTED,
        /** It already bounced off a Wildfire or Amalgamation once. */
        RESOLVE_DOUBLE_DAMAGE
    }

    private WildfireFireballDeflect() {}

    /** Resolves the deflect-vs-land decision for a fireball hit. */
    public static Outcome resolve(Fireball fireball, HitResult result) {
        // The flag is checked before the hit target, so a deflected fireball is never deflected
        // again.
        if (fireball.getPersistentData().m_128471_(DEFLECTED_TAG)) {
            return Outcome.RESOLVE_DOUBLE_DAMAGE;
        }
        if (result instanceof EntityHitResult entityHit
                && (entityHit.m_82443_() instanceof WildfireEntity
                        || entityHit.m_82443_() instanceof AmalgamationEntity)) {
            deflect(fireball, entityHit.m_82443_());
            return Outcome.DEFLECTED;
        }
        return Outcome.NOT_INVOLVED;
    }

    private static void deflect(Fireball fireball, Entity wildfire) {
        // Aim straight back at the shooter's center.
        Entity originalOwner = fireball.m_19749_();
        Vec3 direction;
        if (originalOwner != null && originalOwner.m_6084_()) {
            // Aims at half the shooter's height above its position, the middle of its body.
            Vec3 shooterCenter = originalOwner.m_20182_().m_82520_(0, originalOwner.m_20206_() * 0.5, 0);
            direction = shooterCenter.m_82546_(fireball.m_20182_());
        } else {
            // No living owner to aim at: just reverse course.
            direction = fireball.m_20184_().m_82490_(-1.0);
        }
        // A near-zero vector, from a shooter at the fireball's position or a fireball at rest,
        // cannot be normalised reliably, so a fixed +Z direction is used.
        if (direction.m_82556_() < 1.0E-4) {
            direction = new Vec3(0, 0, 1);
        }
        direction = direction.m_82541_();

        // Speed doubles with a floor: a fireball at 0.03 leaves at 0.2, one at 0.5 leaves at 1.0.
        double newSpeed = Math.max(fireball.m_20184_().m_82553_(), 0.1) * 2.0;
        fireball.m_20256_(direction.m_82490_(newSpeed));
        // Redirect the fireball's acceleration too, otherwise it keeps accelerating
        // along its old direction.
        fireball.f_36813_ = direction.f_82479_ * 0.1;
        // Acceleration of 0.1 per axis component along the new unit direction.
        fireball.f_36814_ = direction.f_82480_ * 0.1;
        fireball.f_36815_ = direction.f_82481_ * 0.1;
        fireball.f_19812_ = true;
        fireball.m_5602_(wildfire);
        // Marked last, so any further resolve call on this fireball returns RESOLVE_DOUBLE_DAMAGE.
        fireball.getPersistentData().m_128379_(DEFLECTED_TAG, true);
    }
}
