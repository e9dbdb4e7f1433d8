/*
 * Hatching rules for the water dragon. An egg qualifies when its own block state has
 * BlockStateProperties.f_61362_ set to true. It then hatches either a tame baby owned by the
 * hatcher or a boss above the egg. The hatch steps match the soul dragon's apart from the entity
 * type and kind id.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class WaterDragonKind implements DragonHatching.DragonKind {

    @Override
    public String id() { return "water"; }

    @Override
    public boolean environmentMatches(ServerLevel level, BlockPos egg) {
        BlockState state = level.m_8055_(egg);
        // The presence check comes first, so m_61143_ is only asked for a property the state has;
        // a block without it fails.
        return state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_);
    }

    @Override
    public void hatchTame(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        TameDragon baby = ModEntities.TAME_DRAGON.get().m_20615_(level);
        // Creation can return null, in which case the hatch produces nothing.
        if (baby == null) return;
        baby.setKind(id());
        baby.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 0.5, egg.m_123343_() + 0.5, hatcher.m_146908_() + 180, 0);
        // The baby is fully set up before m_7967_ adds it to the level.
        baby.m_21828_(hatcher);
        baby.m_21530_();
        level.m_7967_(baby);
    }

    @Override
    public void hatchBoss(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        WaterDragonBoss boss = ModEntities.WATER_DRAGON.get().m_20615_(level);
        if (boss == null) return;
        // Eight blocks above the egg, with a yaw of a random float times 360.
        boss.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 8, egg.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360, 0);
        boss.m_287266_(egg);
        level.m_7967_(boss);
        // The phase is chosen only once the boss is in the level.
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }
}
