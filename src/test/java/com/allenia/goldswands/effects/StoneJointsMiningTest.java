package com.allenia.goldswands.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Stone Joints I slows digging as Mining Fatigue I does, to 0.3 of the speed; two Haste levels cancel it. */
class StoneJointsMiningTest {

    @Test
    void stoneJointsSlowsDiggingUnlessHasteCancelsIt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-stone-joints").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos pos = game.player.m_20183_().m_122030_(1);
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            BlockState stone = level.m_8055_(pos);
            float plain = stone.m_60625_(game.player, level, pos);

            game.player.m_7292_(new MobEffectInstance(ModEffects.STONE_JOINTS.get(), 200, 0));
            assertEquals(plain * 0.3F, stone.m_60625_(game.player, level, pos), 1.0E-6F);

            // Haste II (two levels) cancels the one level of Stone Joints: plain speed again.
            game.player.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19598_, 200, 1));
            assertEquals(plain, stone.m_60625_(game.player, level, pos), 1.0E-6F);
        } finally {
            game.close();
        }
    }
}
