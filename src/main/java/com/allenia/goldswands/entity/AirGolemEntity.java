/*
 * Shulker subclass that adds no behaviour of its own, so its attributes come straight from
 * Shulker.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.Level;

public class AirGolemEntity extends Shulker {

    public AirGolemEntity(EntityType<? extends AirGolemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * A static method hides rather than overrides, so this simply forwards to Shulker's builder.
     */
    public static AttributeSupplier.Builder m_33477_() {
        return Shulker.m_33477_();
    }
}
