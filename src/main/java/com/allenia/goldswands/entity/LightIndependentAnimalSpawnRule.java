/*
 * A static spawn predicate whose parameter list matches a spawn-placement check; only the level
 * and the position are read, so type, spawn type and random never change the result.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;

/**
 * Spawn rule that only checks the block below the spawn position against a block tag, ignoring the
 * light level.
 */
public final class LightIndependentAnimalSpawnRule {

    private LightIndependentAnimalSpawnRule() {}

    public static boolean check(EntityType<? extends Entity> type, LevelAccessor level,
                                MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Nothing else is tested, not even whether the spawn position itself is free.
        return level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_184228_);
    }
}
