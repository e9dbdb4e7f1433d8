/*
 * Decides when an egg becomes a sculk dragon and spawns it. environmentMatches tests the biome at
 * the egg's block against a single biome key. The hatch methods follow the same create,
 * null-check, place, add order as LightningDragonKind. The tame baby is stamped with its id,
 * centred in the egg's block and bound to the hatcher. The boss appears eight blocks above the egg
 * at a random heading, and its phase is set only after it is in the level.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.biome.Biomes;

/** Sculk dragon: hatches when the egg sits in the Deep Dark biome. */
public class SculkDragonKind implements DragonHatching.DragonKind {
    @Override
    public String id() {
        return "sculk";
    }

    @Override
    public boolean environmentMatches(ServerLevel level, BlockPos egg) {
        return level.m_204166_(egg).m_203565_(Biomes.f_220594_);
    }

    @Override
    public void hatchTame(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        TameDragon baby = (TameDragon) ((EntityType) ModEntities.TAME_DRAGON.get()).m_20615_(level);
        if (baby == null) {
            return;
        }
        baby.setKind(id());
        baby.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 0.5, egg.m_123343_() + 0.5, hatcher.m_146908_() + 180f, 0f);
        baby.m_21828_(hatcher);
        baby.m_21530_();
        level.m_7967_(baby);
    }

    @Override
    public void hatchBoss(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        SculkDragonBoss boss = (SculkDragonBoss) ((EntityType) ModEntities.SCULK_DRAGON.get()).m_20615_(level);
        if (boss == null) {
            return;
        }
        boss.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 8, egg.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360f, 0f);
        boss.m_287266_(egg);
        level.m_7967_(boss);
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }
}
