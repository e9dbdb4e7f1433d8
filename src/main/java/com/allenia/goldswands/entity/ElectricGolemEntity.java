/*
 * Defines a Ghast subtype that passes its construction straight to Ghast, reuses Ghast's attribute
 * builder, and overrides one protected check to always answer false.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.level.Level;

/**
 * Electric Golem — a Ghast that does not despawn in peaceful.
 */
public class ElectricGolemEntity extends Ghast {

    public ElectricGolemEntity(EntityType<? extends ElectricGolemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Delegates to Ghast's builder, so the attributes match a plain Ghast.
     */
    public static AttributeSupplier.Builder m_32752_() {
        return Ghast.m_32752_();
    }

    @Override
    protected boolean m_8028_() {
        // This constant replaces Ghast's own result for every call, whatever the level or entity
        // state.
        return false;
    }
}
