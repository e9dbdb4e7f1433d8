/*
 * Stacks two stone blocks at x 0, z 3 and puts an Earth tome with Earth Shot selected into the
 * tome slot. It then casts once with a downward look. Three checks follow: only the lower block is
 * gone, the upper one is still stone, and one earth shot entity is near the emptied cell.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.entity.EarthShotEntity;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Earth Shot cast looking at a stone block in reach takes the block and throws it as an earth shot. */
class EarthShotCastTest {

    @Test
    void castAtStoneThrowsIt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-earth-shot").toFile());
        try {
            game.play("give minecraft:stone 2");
            // Placing at y 1 and then at y 2 builds a two-high column, so the test can tell which
            // block the cast took.
            game.play("useon 0 1 3");
            game.play("useon 0 2 3");
            game.play("give goldswands:earth_tome{LearnedSpells:[\"goldswands:earth_shot\"],SelectedSpell:0}");
            game.play("curios goldswands_tome");
            // Lets 200 ticks of game time pass before casting, so a cooldown counted from game
            // time 0 that is no longer than that has run out.
            game.play("tick 200");
            game.play("/setmana 200");
            // The 30-degree downward pitch aims at the lower block, and the asserts below confirm
            // it was the one taken.
            game.play("look 0 30");
            game.play("key key.goldswands.cast_spell");
            Level level = game.player.m_9236_();
            assertTrue(level.m_8055_(new BlockPos(0, 1, 3)).m_60795_(), "the stone looked at is taken");
            assertEquals(Blocks.f_50069_, level.m_8055_(new BlockPos(0, 2, 3)).m_60734_(), "the stone above stays");
            // The search box reaches 3 blocks out from the taken block's cell, so the shot is
            // counted right after it leaves.
            assertEquals(1, level.m_45976_(EarthShotEntity.class, new AABB(new BlockPos(0, 1, 3)).m_82400_(3.0)).size(), "an earth shot flies");
        } finally {
            game.close();
        }
    }
}
