/*
 * Defines the dragon kind "fire", which decides whether an egg's surroundings suit it and hatches
 * either a tame baby or a boss there. A biome whose key path contains "soul" always fails.
 * Otherwise the egg passes if the level is Level.f_46429_, or if lava touches at least four of its
 * six faces. Both hatch methods build the entity from a registered type, return quietly when
 * creation yields null, position it, and add it to the level.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.Level;

/**
 * Fire dragon: hatches in the Nether or next to lava, never in soul biomes.
 */
public class FireDragonKind implements DragonHatching.DragonKind {

    @Override
    public String id() {
        return "fire";
    }

    @Override
    public boolean environmentMatches(ServerLevel level, BlockPos egg) {
        String biome = level.m_204166_(egg).m_203543_()
                .map(k -> k.m_135782_().m_135815_()).orElse("");
        // Soul biomes never match.
        if (biome.contains("soul")) {
            return false;
        }
        // This check comes after the soul test, so a soul biome fails even in this level.
        if (level.m_46472_() == Level.f_46429_) {
            return true;
        }
        int lava = 0;
        // All six faces are tested. For example, lava on four sides with stone above and below
        // gives 4 and passes, while three lava faces fail.
        for (Direction d : Direction.values()) {
            if (level.m_6425_(egg.m_121945_(d)).m_205070_(FluidTags.f_13132_)) {
                lava++;
            }
        }
        return lava >= 4;
    }

    @Override
    public void hatchTame(ServerLevel level, BlockPos eggPos, ServerPlayer hatcher) {
        TameDragon baby = (TameDragon) ((EntityType<?>) ModEntities.TAME_DRAGON.get()).m_20615_(level);
        if (baby == null) {
            return;
        }
        // The kind is set before the baby is added to the level.
        baby.setKind(id());
        // The baby is centred in the egg block, facing the hatcher's m_146908_ value plus 180
        // degrees.
        baby.m_7678_(eggPos.m_123341_() + 0.5, eggPos.m_123342_() + 0.5, eggPos.m_123343_() + 0.5,
                hatcher.m_146908_() + 180f, 0f);
        baby.m_21828_(hatcher);
        baby.m_21530_();
        level.m_7967_(baby);
    }

    @Override
    public void hatchBoss(ServerLevel level, BlockPos eggPos, ServerPlayer hatcher) {
        FireDragonBoss boss = (FireDragonBoss) ((EntityType<?>) ModEntities.FIRE_DRAGON.get()).m_20615_(level);
        if (boss == null) {
            return;
        }
        // The boss appears 8 blocks above the egg block's centre, with a random yaw drawn from
        // f_46441_ and scaled by 360.
        boss.m_7678_(eggPos.m_123341_() + 0.5, eggPos.m_123342_() + 8, eggPos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360f, 0f);
        boss.m_287266_(eggPos);
        level.m_7967_(boss);
        // The phase is set only after m_7967_ has added the boss to the level.
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }
}
