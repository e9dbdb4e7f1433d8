/*
 * Zombie subclass whose constructor and attribute builder only forward to the parent, and whose
 * one override returns false for every instance.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.level.Level;

/** Skeleton that never burns in the sun — Overworld summon variant. */
public class NecroticSkeletonGolem extends Skeleton {

    public NecroticSkeletonGolem(EntityType<? extends NecroticSkeletonGolem> type, Level level) {
        super(type, level);
    }

    /**
     * Hides the inherited static builder by re-exposing AbstractSkeleton's, so registration can
     * use the same base attributes.
     */
    public static AttributeSupplier.Builder m_32166_() {
        return AbstractSkeleton.m_32166_();
    }

    /**
     * Returns false regardless of state, replacing whatever the Skeleton hierarchy would compute.
     */
    @Override
    protected boolean m_8028_() {
        return false;
    }
}
