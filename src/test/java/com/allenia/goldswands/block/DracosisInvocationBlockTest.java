/*
 * Checks that the Dracosis Invocation block summons its boss only when the block above it is one
 * the test treats as immovable. It places the block six along from the player, calls the block's
 * use directly with a hit on its centre, and counts boss entities within 8 blocks after each try.
 * The first try has a movable block above and must summon nothing. The second must remove the
 * offering and leave exactly one boss.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.entity.DracosisBossEntity;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DracosisInvocationBlockTest {

    @Test
    void takesTheImmovableOfferingAndSummonsDracosis() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("altar").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos pos = game.player.m_20183_().m_122030_(6);
            level.m_7731_(pos, ModBlocks.DRACOSIS_INVOCATION_BLOCK.get().m_49966_(), 3);
            BlockState state = level.m_8055_(pos);
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
            AABB around = new AABB(pos).m_82400_(8.0);

            // A movable block is no offering.
            level.m_7731_(pos.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
            // The state read before either offering is reused, since only the block above changes
            // between tries.
            state.m_60734_().m_6227_(state, level, pos, game.player, InteractionHand.MAIN_HAND, hit);
            assertTrue(level.m_45976_(DracosisBossEntity.class, around).isEmpty());

            level.m_7731_(pos.m_7494_(), Blocks.f_50080_.m_49966_(), 3);
            state.m_60734_().m_6227_(state, level, pos, game.player, InteractionHand.MAIN_HAND, hit);
            assertTrue(level.m_8055_(pos.m_7494_()).m_60795_(), "the offering is taken");
            // Exactly one boss is allowed, so a second spawn from a single use would fail here.
            assertEquals(1, level.m_45976_(DracosisBossEntity.class, around).size());
        } finally {
            game.close();
        }
    }
}
