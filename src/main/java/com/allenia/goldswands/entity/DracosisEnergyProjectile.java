/*
 * A faster, bigger energy blast that Dracosis fires, and that a player can turn back by striking
 * it in flight. m_6469_ records the last player who damaged it. m_6532_ then uses that record to
 * drop hits on that player, to ask the owning DracosisEntity whether a hit on itself counted, and
 * to report every other impact before the superclass handles it. shouldExplode reads
 * dealtDamageThisHit, which m_6532_ sets before it hands the hit on.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Dracosis's counterable projectile. Extends {@link DestructionEnergyProjectile}
 * with a reflect mechanic: once a player damages the blast mid-flight it is
 * marked as deflected. A deflected blast that hits its deflector is ignored; one
 * that hits the owning Dracosis lets Dracosis decide whether the reflected hit
 * dealt damage, and only then does it explode.
 */
public class DracosisEnergyProjectile extends DestructionEnergyProjectile {

    /** True once a player has damaged the blast mid-flight (reflect mode). */
    private boolean deflectedByPlayer = false;

    /** The player who deflected the blast. */
    @Nullable
    private Player deflector;

    /** The owning Dracosis, notified of every detonation. */
    @Nullable
    private DracosisEntity dracosisOwner;

    /** Whether the reflected hit on Dracosis dealt real damage. */
    private boolean dealtDamageThisHit = false;

    /**
     * Used when the entity is built from its type alone, so dracosisOwner stays null and the
     * superclass default explosionPower is kept.
     */
    public DracosisEnergyProjectile(EntityType<? extends DracosisEnergyProjectile> type, Level level) {
        super(type, level);
    }

    public DracosisEnergyProjectile(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(level, shooter, dx, dy, dz);
        // A shooter that is not a DracosisEntity leaves dracosisOwner null, so no owner callbacks
        // ever fire.
        this.dracosisOwner = shooter instanceof DracosisEntity d ? d : null;
        // A bigger blast than the base projectile.
        this.explosionPower = 8.0f;
        // Twice the launch speed.
        this.m_20256_(this.m_20184_().m_82490_(2.0D));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The superclass result is returned unchanged; the player check does not depend on it.
        boolean result = super.m_6469_(source, amount);
        // Any damage whose m_7639_ is a Player marks the blast, on the side where m_5776_ is
        // false; a later strike by another player replaces deflector.
        if (!this.m_9236_().m_5776_() && source.m_7639_() instanceof Player player) {
            this.deflectedByPlayer = true;
            this.deflector = player;
        }
        return result;
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!this.m_9236_().m_5776_()) {
            // A deflected blast hitting its own deflector is ignored: it neither
            // explodes nor notifies Dracosis.
            if (deflectedByPlayer && result instanceof EntityHitResult ehr
                    && ehr.m_82443_() == deflector) {
                // Returning before super.m_6532_ skips the superclass impact handling entirely for
                // this hit.
                return;
            }
            // Deflected back into Dracosis: let Dracosis decide whether the hit counts.
            if (deflectedByPlayer && result instanceof EntityHitResult ehr
                    && ehr.m_82443_() == dracosisOwner) {
                // deflector is non-null here because deflectedByPlayer is only set together with
                // it; the second argument is m_82553_ of the blast's m_20184_ vector.
                dealtDamageThisHit = dracosisOwner.onOwnEnergyReflectedHit(deflector, m_20184_().m_82553_());
            }
            // Every detonation is reported to the owning Dracosis.
            if (dracosisOwner != null) dracosisOwner.onEnergyExploded();
        }
        super.m_6532_(result);
    }

    @Override
    protected boolean shouldExplode(HitResult result) {
        // A deflected blast hitting Dracosis only goes off if the reflected hit dealt damage.
        if (deflectedByPlayer && result instanceof EntityHitResult ehr
                && ehr.m_82443_() == dracosisOwner) {
            // deflectedByPlayer is only set where m_5776_ is false, so an instance on the other
            // side always reaches return true.
            return dealtDamageThisHit;
        }
        return true;
    }
}
