/*
 * Zombie subclass whose constructor and attribute builder only forward to the parent, and whose
 * one override returns false for every instance.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/** Vanilla zombie that never burns in the sun — Overworld summon variant. */
public class NecroticZombieGolem extends Zombie {

    public NecroticZombieGolem(EntityType<? extends NecroticZombieGolem> type, Level level) {
        super(type, level);
    }

    /**
     * Static hiding method, so callers get Zombie's base attributes unchanged.
     */
    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_();
    }

    @Override
    protected boolean m_8028_() {
        return false;
    }
}
