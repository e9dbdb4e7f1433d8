/*
 * Lays a 3-wide stone strip along +z and stands the player at its start. A Water tome with Elder
 * Protection selected is moved into the tome slot, and a zombie is summoned 4 blocks ahead before
 * the cast. After 20 ticks the zombie must be at z 6.5 or beyond, at least 2 blocks past where it
 * was summoned.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Elder Protection cast from the Water tome in its Curios slot: the spreading ring throws back a zombie 4 blocks away. */
class ElderProtectionCurioSlotTest {

    @Test
    void ringThrowsBackZombieFourBlocksAway() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-elder-protection").toFile());
        try {
            Level level = game.player.m_9236_();
            // The strip covers x -1 to 1 and z -2 to 20, so both the player and the pushed zombie
            // have ground under them.
            for (int x = -1; x <= 1; x++) for (int z = -2; z <= 20; z++) level.m_46597_(new BlockPos(x, 0, z), Blocks.f_50069_.m_49966_());
            game.play("/tp @s 0.5 1 0.5");
            // 130 ticks run before the cast, so a cooldown counted from game time 0 that is no
            // longer than that is over.
            game.play("tick 130");
            game.play("/setmana 200");
            game.play("give goldswands:water_tome{LearnedSpells:[\"goldswands:elder_protection\"],SelectedSpell:0}");
            game.play("curios goldswands_tome");
            game.play("/summon minecraft:zombie 0.5 1 4.5");
            game.play("key key.goldswands.cast_spell");
            game.play("tick 20");
            // Takes the first zombie in a 60-block box around the origin. Only one is summoned, so
            // it is the one that was pushed.
            Zombie zombie = level.m_45976_(Zombie.class, new AABB(-30, -30, -30, 30, 30, 30)).get(0);
            assertTrue(zombie.m_20189_() >= 6.5, "thrown back from 4 blocks: " + zombie.m_20182_());
        } finally {
            game.close();
        }
    }
}
