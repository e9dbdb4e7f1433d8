package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.entity.SpiritGuardEntity;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Spirit Guard's invocation block summons it; a hit past its first threshold shields it, and a shielded guard with no bone block near the player raises bone pillars, the one under the player lifting it, their block particles batched to the player near. */
class SpiritGuardInvocationBlockTest {

    @Test
    void shieldedGuardRaisesAPillarUnderThePlayer() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-spirit-guard").toFile());
        try {
            game.play("give goldswands:spirit_guard_invocation_block");
            game.play("useon 2 1 2");
            game.play("useon 2 1 2");
            List<SpiritGuardEntity> guards = game.player.m_9236_().m_45976_(SpiritGuardEntity.class, game.player.m_20191_().m_82400_(8.0));
            assertEquals(1, guards.size());
            game.play("give minecraft:stone");
            game.play("useon 0 0 0");
            game.play("/effect give @s minecraft:strength 30 100");
            game.play("attack goldswands:spirit_guard");
            assertTrue(guards.get(0).isShielded());
            // Pillars start when the 60-tick cooldown runs out and rise 20 ticks later.
            game.tick(100);
            assertTrue(game.player.m_9236_().m_8055_(new BlockPos(0, 1, 0)).m_60713_(Blocks.f_50453_));
            assertTrue(game.player.m_20186_() > 2.0);
        } finally {
            game.close();
        }
    }
}
