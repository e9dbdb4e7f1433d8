package com.allenia.goldswands.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** A player standing in soul lava poured from its bucket gets the mod's Wither II; the same player on dry ground, its effects cleared, does not. */
class SoulLavaWitherTest {

    @Test
    void soulLavaWithersAndDryGroundDoesNot() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-soul-lava-wither").toFile());
        try {
            BlockPos feet = game.player.m_20183_();
            game.play("give minecraft:stone");
            game.play("useon " + feet.m_123341_() + " " + (feet.m_123342_() - 1) + " " + feet.m_123343_());
            game.play("give goldswands:soul_lava_bucket");
            game.play("look 0 90");
            game.play("use"); // poured onto the stone, where the player stands
            game.play("tick 20");
            assertEquals(1, game.player.m_21124_(MobEffects.f_19615_).m_19564_());

            game.play("/tp " + (feet.m_123341_() + 3) + " " + feet.m_123342_() + " " + feet.m_123343_());
            game.play("/effect clear @s");
            game.play("tick 20");
            assertNull(game.player.m_21124_(MobEffects.f_19615_));
        } finally {
            game.close();
        }
    }
}
