/*
 * Supplies the earth kind to DragonHatching. An egg qualifies when its biome is in one biome tag
 * or is one of two listed biomes. Hatching spawns either a tame dragon owned by the hatcher or an
 * EarthDragonBoss.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public class EarthDragonKind implements DragonHatching.DragonKind {

    @Override
    public String id() {
        // The same id is stored on the tame baby through setKind.
        return "earth";
    }

    @Override
    public boolean environmentMatches(ServerLevel level, BlockPos egg) {
        Holder<Biome> biome = level.m_204166_(egg);
        return biome.m_203656_(BiomeTags.f_207611_)
                || biome.m_203565_(Biomes.f_48202_)
                || biome.m_203565_(Biomes.f_48176_);
    }

    @Override
    public void hatchTame(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        TameDragon baby = ModEntities.TAME_DRAGON.get().m_20615_(level);
        // If creating the entity gives null, nothing spawns and the hatch does nothing.
        if (baby == null) return;
        baby.setKind(id());
        // The baby is centred on the egg block and its yaw is the hatcher's plus 180, so it faces
        // back toward the hatcher.
        baby.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 0.5, egg.m_123343_() + 0.5, hatcher.m_146908_() + 180F, 0F);
        baby.m_21828_(hatcher);
        baby.m_21530_();
        level.m_7967_(baby);
    }

    @Override
    public void hatchBoss(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        EarthDragonBoss boss = ModEntities.EARTH_DRAGON.get().m_20615_(level);
        if (boss == null) return;
        // The boss spawns eight blocks above the egg with a random yaw, and m_287266_ receives the
        // egg position.
        boss.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 8, egg.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360F, 0F);
        boss.m_287266_(egg);
        level.m_7967_(boss);
        // The phase is set only after m_7967_ has added the boss to the level.
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }
}
