/*
 * Runs two game sessions on the same world folder. The first places a hive chest and fills one
 * slot. The second opens the chest, then replaces it with air and counts what spills. Surviving
 * the close and reopen is what shows the contents were saved with the world.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.File;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A filled hive chest is still there, filled, after the world is reopened; it opens as a chest and spills its contents when broken. */
class HiveChestBlockTest {

    @Test
    void keepsItsContentsOverAReopenOpensAsAChestAndSpillsThemWhenBroken() throws Exception {
        File dir = Files.createTempDirectory("hive").toFile();
        LocalGame game = LocalGame.open(dir);
        // The position is taken in the first session and reused in the second, so it is declared
        // outside both try blocks.
        BlockPos pos = game.player.m_20183_().m_122030_(4);
        try {
            ServerLevel level = game.player.m_284548_();
            level.m_7731_(pos, ModBlocks.HIVE_CHEST.get().m_49966_(), 3);
            HiveChestBlockEntity chest = (HiveChestBlockEntity) level.m_7702_(pos);
            chest.m_6836_(3, new ItemStack(Items.f_42416_, 5));
        } finally {
            game.close();
        }
        // The same folder reopens the saved world; the first game was already closed in its
        // finally block.
        game = LocalGame.open(dir);
        try {
            ServerLevel level = game.player.m_284548_();
            BlockState state = level.m_8055_(pos);
            state.m_60734_().m_6227_(state, level, pos, game.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
            assertInstanceOf(ChestMenu.class, game.player.f_36096_);

            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            // Counts are summed over all matching entities within one block, since the five items
            // may spill as more than one entity.
            assertEquals(5, level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1.0)).stream()
                    .filter(e -> e.m_32055_().m_150930_(Items.f_42416_)).mapToInt(e -> e.m_32055_().m_41613_()).sum());
        } finally {
            game.close();
        }
    }
}
