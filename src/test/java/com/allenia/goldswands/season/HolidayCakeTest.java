package com.allenia.goldswands.season;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import org.junit.jupiter.api.Test;

/** A cake slice feeds 2; eaten while the holiday applies it feeds 2 more. */
class HolidayCakeTest {

    @Test
    void holidaySliceFeedsTheExtraAmount() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-holiday-cake").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos ground = player.m_20183_().m_7918_(2, -1, 0);
            player.m_9236_().m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
            game.play("give minecraft:cake");
            game.play("useon " + ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_());
            BlockPos cake = ground.m_7494_();
            String at = cake.m_123341_() + " " + cake.m_123342_() + " " + cake.m_123343_();

            player.m_36324_().m_38705_(10);
            game.play("useon " + at);
            assertEquals(12, player.m_36324_().m_38702_());

            game.play("/season holiday");
            game.play("useon " + at);
            assertEquals(16, player.m_36324_().m_38702_());
            assertEquals(2, player.m_9236_().m_8055_(cake).m_61143_(CakeBlock.f_51180_));
        } finally {
            game.close();
        }
    }
}
