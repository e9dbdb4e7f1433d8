/*
 * Runs the same fall in two levels, the overworld and the level under ShopWorld.KEY, and compares
 * the block left behind. fallOnFarmland lays a block at 40 64 40 in the given level, moves the
 * player four blocks above it and then moves them down one block at a time. In the overworld the
 * laid block must then have changed; in the shop world it must still be the laid block.
 */
package com.allenia.goldswands.economy.pwarp;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Jumping onto farmland tramples it to dirt, except on the shop world where a visitor can't. */
class ShopFarmlandTrampleTest {

    @Test
    void visitorsCannotTrampleShopFarmland() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-trample").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel overworld = player.m_284548_();
            BlockPos field = fallOnFarmland(player, overworld);
            assertTrue(overworld.m_8055_(field).m_60713_(Blocks.f_50493_), "plain farmland is trampled");

            // The shop level must exist before the second fall; assertNotNull stops the test here
            // if it does not.
            ServerLevel shops = game.server.m_129880_(ShopWorld.KEY);
            assertNotNull(shops);
            BlockPos shopField = fallOnFarmland(player, shops);
            assertTrue(shops.m_8055_(shopField).m_60713_(Blocks.f_50093_), "shop farmland stays");
        } finally {
            game.close();
        }
    }

    /** Lays farmland and drops the player onto it from three blocks up, a block at a time. */
    private static BlockPos fallOnFarmland(ServerPlayer player, ServerLevel level) {
        // Both falls use the same spot. Each level keeps its own blocks, so the second call does
        // not see what the first left.
        BlockPos field = new BlockPos(40, 64, 40);
        level.m_7731_(field, Blocks.f_50093_.m_49966_(), 3);
        player.m_8999_(level, 40.5, 68.0, 40.5, 0.0F, 0.0F);
        // The player starts at y 68, so four one-block moves reach the block whose top is just
        // under 65. The move that meets it ends the fall there.
        for (int i = 0; i < 4; i++) player.m_6478_(MoverType.SELF, new Vec3(0.0, -1.0, 0.0));
        return field;
    }
}
