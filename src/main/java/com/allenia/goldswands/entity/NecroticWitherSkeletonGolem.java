/*
 * Wither skeleton subclass with forwarding constructor and attributes, differing from its parent
 * only in one overridden hook that returns false for every instance.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.Level;

/** Wither skeleton that never burns in the sun (used for the Nether summon). */
public class NecroticWitherSkeletonGolem extends WitherSkeleton {

    public NecroticWitherSkeletonGolem(EntityType<? extends NecroticWitherSkeletonGolem> type, Level level) {
        super(type, level);
    }

    /**
     * Uses AbstractSkeleton's builder rather than any WitherSkeleton-specific attributes.
     */
    public static AttributeSupplier.Builder m_32166_() {
        return AbstractSkeleton.m_32166_();
    }

    /**
     * Fixed false, regardless of state or level.
     */
    @Override
    protected boolean m_8028_() {
        return false;
    }
}
