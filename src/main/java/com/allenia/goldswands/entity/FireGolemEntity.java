/*
 * A Blaze subclass for the fire golem that reuses Blaze attributes unchanged and overrides m_8028_
 * to always return false; everything else is inherited.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.level.Level;

public class FireGolemEntity extends Blaze {

    public FireGolemEntity(EntityType<? extends FireGolemEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_32238_() {
        return Blaze.m_32238_();
    }

    @Override
    protected boolean m_8028_() {
        return false;
    }
}
