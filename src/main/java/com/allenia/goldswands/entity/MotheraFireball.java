/*
 * A small fireball that carries its own damage value. The five-argument constructor places it at
 * the muzzle, sets its owner, sets an acceleration of length 0.1 along the given direction and
 * stores the damage. On an entity hit it sets the victim burning and deals the stored damage. The
 * damage is saved and loaded, so it survives a reload.
 */
package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Mothera's small fireball: sets the hit entity on fire and deals a configurable amount
 * of damage.
 */
public class MotheraFireball extends SmallFireball {

    /**
     * The default used by the two-argument constructor, kept on load when the tag has no
     * MotheraDamage.
     */
    private float damage = 8.0F;

    public MotheraFireball(EntityType<? extends MotheraFireball> type, Level level) {
        super(type, level);
    }

    /**
     * Fired from "from" with its acceleration set along "direction".
     */
    public MotheraFireball(Level level, LivingEntity owner, Vec3 from, Vec3 direction, float damage) {
        this(ModEntities.MOTHERA_FIREBALL.get(), level);
        this.m_5602_(owner);
        this.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, this.m_146908_(), this.m_146909_());
        this.m_20090_();
        double len = direction.m_82553_();
        // A near-zero direction leaves the acceleration fields as the superclass set them.
        if (len > 1.0E-4) {
            this.f_36813_ = direction.f_82479_ / len * 0.1;
            this.f_36814_ = direction.f_82480_ / len * 0.1;
            this.f_36815_ = direction.f_82481_ / len * 0.1;
        }
        this.damage = damage;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Hit handling runs only when f_46443_ is false.
        if (this.m_9236_().f_46443_) {
            return;
        }
        Entity entity = result.m_82443_();
        Entity owner = this.m_19749_();
        // The victim's earlier fire ticks are kept so they can be restored below.
        int fireTicks = entity.m_20094_();
        entity.m_20254_(5);
        // If the damage is refused, the fire count goes back to its earlier value, so a blocked
        // hit starts no new burning. Only a landed hit with a living owner reaches m_19970_.
        if (!entity.m_6469_(this.m_269291_().m_269453_(this, owner), this.damage)) {
            entity.m_7311_(fireTicks);
        } else if (owner instanceof LivingEntity living) {
            this.m_19970_(living, entity);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("MotheraDamage", this.damage);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("MotheraDamage")) {
            this.damage = tag.m_128457_("MotheraDamage");
        }
    }
}
