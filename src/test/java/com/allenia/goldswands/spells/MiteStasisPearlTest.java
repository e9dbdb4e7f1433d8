/*
 * Joins a second player as the caster, marks the game's player with MiteStasisEvents.mark and
 * drops an ender pearl owned by that player onto a stone block placed for it. Ten ticks later the
 * pearl must be gone and the target must be at the landing x. The caster must be at the same x and
 * y, standing one block above the floor.
 */
package com.allenia.goldswands.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A caster who marked a player follows that player's ender pearl to where it lands. */
class MiteStasisPearlTest {

    @Test
    void markingCasterFollowsTheLandedPearl() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mite-stasis").toFile());
        try {
            ServerPlayer target = game.player;
            ServerPlayer caster = GameChat.join(game, "Caster");
            ServerLevel level = target.m_284548_();
            BlockPos floor = target.m_20183_().m_122030_(10).m_6625_(1);
            level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
            // The mark is set before the pearl exists, so it is already in effect when the pearl
            // lands.
            MiteStasisEvents.mark(target, caster);

            ThrownEnderpearl pearl = new ThrownEnderpearl(level, target);
            // The pearl starts two blocks above the floor's top and moves down at 0.5 a tick, with
            // gravity adding more, so it lands well within ten ticks.
            pearl.m_6034_(floor.m_123341_() + 0.5, floor.m_123342_() + 3.0, floor.m_123343_() + 0.5);
            pearl.m_20334_(0.0, -0.5, 0.0);
            level.m_7967_(pearl);
            game.tick(10);

            assertTrue(pearl.m_213877_());
            // The 1.0E-6 tolerance allows only rounding: both players must stand on the block's
            // centre line, floor x + 0.5.
            assertEquals(floor.m_123341_() + 0.5, target.m_20185_(), 1.0E-6);
            assertEquals(floor.m_123341_() + 0.5, caster.m_20185_(), 1.0E-6);
            assertEquals(target.m_20186_(), caster.m_20186_(), 1.0E-6);
            // The pearl's last spot before it struck the block: just above the floor.
            assertEquals(floor.m_123342_() + 1, caster.m_20183_().m_123342_());
        } finally {
            game.close();
        }
    }
}
