package com.allenia.goldswands.season;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import org.junit.jupiter.api.Test;

/** A cake slice feeds 2; eaten while the holiday applies it feeds 2 more; a player gets hungry in play and can eat one. */
class HolidayCakeTest {

    @Test
    void holidaySliceFeedsTheExtraAmount() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-holiday-cake").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos cake = placeCake(game);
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

    /** Hurt by another player's sword, the player heals at high food, which tires it until it is too hungry to heal; then a holiday slice feeds it. */
    @Test
    void aPlayerHungryFromHealingEatsAHolidaySlice() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hungry-cake").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos cake = placeCake(game);
            game.play("login Bob");
            game.play("as Bob give minecraft:diamond_sword");
            game.play("tick 20");
            game.play("as Bob attack minecraft:player");
            float hurt = player.m_21223_();
            assertTrue(hurt < 15.0F, "the sword hurts: " + hurt);

            game.play("tick 1200");
            int food = player.m_36324_().m_38702_();
            assertTrue(food < 18, "healing used up saturation and food: " + food);
            assertTrue(player.m_21223_() > hurt, "the player healed");

            game.play("/season holiday");
            game.play("useon " + cake.m_123341_() + " " + cake.m_123342_() + " " + cake.m_123343_());
            assertEquals(Math.min(food + 4, 20), player.m_36324_().m_38702_());
            assertEquals(1, player.m_9236_().m_8055_(cake).m_61143_(CakeBlock.f_51180_));
        } finally {
            game.close();
        }
    }

    /** Places a cake two blocks from the player, on stone; returns its spot. */
    private static BlockPos placeCake(LocalGame game) {
        BlockPos ground = game.player.m_20183_().m_7918_(2, -1, 0);
        game.player.m_9236_().m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        game.play("give minecraft:cake");
        game.play("useon " + ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_());
        return ground.m_7494_();
    }
}
