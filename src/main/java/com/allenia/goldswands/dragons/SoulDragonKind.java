/*
 * Hatching rules for the soul dragon. An egg qualifies in biome Biomes.f_48199_ or when soul lava
 * surrounds it. It then hatches either a tame baby owned by the hatcher or a boss placed above the
 * egg.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.biome.Biomes;

public class SoulDragonKind implements DragonHatching.DragonKind {

    @Override
    public String id() { return "soul"; }

    @Override
    public boolean environmentMatches(ServerLevel level, BlockPos egg) {
        if (level.m_204166_(egg).m_203565_(Biomes.f_48199_)) return true;
        // Counts the six face neighbours holding soul lava; four or more qualify, for example lava
        // on four sides with none above or below.
        int soulLava = 0;
        for (Direction d : Direction.values()) {
            if (level.m_6425_(egg.m_121945_(d)).getFluidType() == ModFluids.SOUL_LAVA_TYPE.get()) soulLava++;
        }
        return soulLava >= 4;
    }

    @Override
    public void hatchTame(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        // Nothing spawns if creation returns null.
        TameDragon baby = ModEntities.TAME_DRAGON.get().m_20615_(level);
        if (baby == null) return;
        baby.setKind(id());
        // The baby sits at the egg block's centre, turned 180 degrees from the hatcher's
        // m_146908_().
        baby.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 0.5, egg.m_123343_() + 0.5, hatcher.m_146908_() + 180, 0);
        baby.m_21828_(hatcher);
        baby.m_21530_();
        level.m_7967_(baby);
    }

    @Override
    public void hatchBoss(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        SoulDragonBoss boss = ModEntities.SOUL_DRAGON.get().m_20615_(level);
        if (boss == null) return;
        // The boss starts eight blocks above the egg with a random yaw between 0 and 360.
        boss.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 8, egg.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360, 0);
        boss.m_287266_(egg);
        level.m_7967_(boss);
        // The phase is set only after the boss has been added to the level.
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }
}
