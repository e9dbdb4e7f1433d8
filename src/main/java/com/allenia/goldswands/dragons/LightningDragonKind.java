/*
 * Decides when an egg becomes a lightning dragon and spawns the result. environmentMatches is a
 * plain height test on the egg position. Each hatch method creates an entity from a registered
 * type, returns quietly if creation yields null, places it relative to the egg and adds it to the
 * level. hatchTame stamps the baby with this kind's id and binds it to the hatcher. hatchBoss
 * starts the boss eight blocks up at a random heading and sets its phase only after it is in the
 * level.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;

/** Lightning dragon: hatches when the egg sits at Y >= 200. */
public class LightningDragonKind implements DragonHatching.DragonKind {

    public static final int MIN_Y = 200;

    @Override
    public String id() {
        return "lightning";
    }

    @Override
    public boolean environmentMatches(ServerLevel level, BlockPos egg) {
        // The test is inclusive, so an egg at exactly Y 200 qualifies and one at 199 does not.
        return egg.m_123342_() >= MIN_Y;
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
        LightningDragonBoss boss = (LightningDragonBoss) ((EntityType) ModEntities.LIGHTNING_DRAGON.get()).m_20615_(level);
        if (boss == null) {
            return;
        }
        boss.m_7678_(egg.m_123341_() + 0.5, egg.m_123342_() + 8, egg.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360f, 0f);
        boss.m_287266_(egg);
        level.m_7967_(boss);
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }
}
