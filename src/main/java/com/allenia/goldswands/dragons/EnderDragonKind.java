/*
 * Supplies the ender kind to DragonHatching with the same hatching steps as the earth kind. An egg
 * qualifies by dimension alone, and the boss is created from EntityType.f_20565_ rather than from
 * a mod entity type.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.Level;

/** The Ender dragon kind: its egg matches in The End, and its boss form is the vanilla ender dragon. */
public class EnderDragonKind implements DragonHatching.DragonKind {

    @Override
    public String id() {
        return "ender";
    }

    @Override
    public boolean environmentMatches(ServerLevel level, BlockPos egg) {
        // Compares the level's dimension key with Level.f_46430_; the biome plays no part.
        return level.m_46472_() == Level.f_46430_;
    }

    @Override
    public void hatchTame(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        TameDragon baby = ModEntities.TAME_DRAGON.get().m_20615_(level);
        // A null result means nothing spawns.
        if (baby == null) return;
        baby.setKind(id());
        baby.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 0.5, egg.m_123343_() + 0.5, hatcher.m_146908_() + 180F, 0F);
        baby.m_21828_(hatcher);
        baby.m_21530_();
        level.m_7967_(baby);
    }

    @Override
    public void hatchBoss(ServerLevel level, BlockPos egg, ServerPlayer hatcher) {
        // The EnderDragon type is what makes the position, m_287266_ and phase calls below
        // available; no boss bar or attacks are added here.
        EnderDragon boss = EntityType.f_20565_.m_20615_(level);
        if (boss == null) return;
        boss.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 8, egg.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360F, 0F);
        boss.m_287266_(egg);
        level.m_7967_(boss);
        // The phase is set only after m_7967_ has added the boss, in the same order as for the
        // earth kind.
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }
}
