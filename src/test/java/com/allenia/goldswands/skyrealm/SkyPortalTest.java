/*
 * Tests Sky Portal lighting and linking by calling SkyPortalLighting.tryLightAlongBeam directly
 * with a beam that ends at the shard. The player is then moved into the lit portal and ticked
 * until it changes dimension. A second test fills a 14 by 14 portal and checks that
 * SkyPortalLinks.canonical gives opposite corners the same key. Each test opens its own world in a
 * temporary directory and closes it in finally.
 */
package com.allenia.goldswands.skyrealm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.worldgen.ModDimensions;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A beam through a Sky Shard inside a glowstone frame lights a Sky Portal; a player who stands in it for four seconds crosses to the Sky Realm. */
class SkyPortalTest {

    @Test
    void shardLitPortalLeadsToTheSkyRealm() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-sky-portal").toFile());
        try {
            ServerPlayer player = game.player;
            // The portal wait below is measured with the player in survival mode.
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            ServerLevel level = player.m_284548_();
            // A glowstone frame around a 2 wide, 3 high opening at x 0..1, y 11..13, z 5.
            for (int x = -1; x <= 2; x++)
                for (int y = 10; y <= 14; y++)
                    if (x == -1 || x == 2 || y == 10 || y == 14) level.m_7731_(new BlockPos(x, y, 5), Blocks.f_50141_.m_49966_(), 3);
            // Two shards are dropped so the final check can tell that exactly one was used: 2
            // minus 1 leaves 1.
            ItemEntity shard = new ItemEntity(level, 0.5, 11.0, 5.5, new ItemStack(ModItems.SKY_SHARD.get(), 2));
            level.m_7967_(shard);

            // The beam ends at the middle of the lowest left opening cell (0.5, 11.5, 5.5), where
            // the shard lies.
            SkyPortalLighting.tryLightAlongBeam(player, level, player.m_146892_(), new Vec3(0.5, 11.5, 5.5));
            for (int x = 0; x <= 1; x++)
                for (int y = 11; y <= 13; y++)
                    assertTrue(level.m_8055_(new BlockPos(x, y, 5)).m_60713_(ModBlocks.SKY_PORTAL.get()), "portal at " + x + "," + y);
            assertEquals(1, shard.m_32055_().m_41613_(), "one shard spent");

            // This puts the player at the bottom of the opening, inside the portal blocks.
            player.m_6021_(0.5, 11.0, 5.5);
            // At 20 ticks a second, four seconds is 80 ticks. After 40 ticks the player must still
            // be in Level.f_46428_. After 40 + 45 = 85 ticks the full 80 have passed, with 5 ticks
            // to spare.
            game.tick(40);
            assertEquals(Level.f_46428_, player.m_9236_().m_46472_(), "still waiting in the portal");
            game.tick(45);
            assertEquals(ModDimensions.SKY_REALM, player.m_9236_().m_46472_());
        } finally {
            game.close();
        }
    }

    @Test
    void largePortalHasOneKeyFromEveryBlock() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-sky-portal-key").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            // A 14 by 14 portal at x 0..13, y 20..33, z 5.
            for (int x = 0; x <= 13; x++)
                for (int y = 20; y <= 33; y++) level.m_7731_(new BlockPos(x, y, 5), ModBlocks.SKY_PORTAL.get().m_49966_(), 2);

            // The lowest corner and the opposite corner (13, 33, 5) must both map to (0, 20, 5),
            // so any block of one portal yields the same key.
            assertEquals(new BlockPos(0, 20, 5), SkyPortalLinks.canonical(level, new BlockPos(0, 20, 5)));
            assertEquals(new BlockPos(0, 20, 5), SkyPortalLinks.canonical(level, new BlockPos(13, 33, 5)));
        } finally {
            game.close();
        }
    }
}
