/*
 * Builds a glowstone frame, drops one Sky Shard inside its opening and fires a Mana Blast through
 * it with the player's key binding. It then checks that every cell of the 2 by 3 opening has
 * become Sky Portal and that the shard stack is empty. Mana is set to 100 first so the blast can
 * be paid for. The world lives in a temporary directory and is closed in finally.
 */
package com.allenia.goldswands.skyrealm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A Mana Blast fired through a Sky Shard lying in a glowstone frame lights the Sky Portal. */
class ManaBurstSkyPortalTest {

    @Test
    void blastThroughAShardLightsThePortal() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-burst-portal").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            // A glowstone frame around a 2 wide, 3 high opening at x 0..1, y 11..13, z 5.
            for (int x = -1; x <= 2; x++)
                for (int y = 10; y <= 14; y++)
                    if (x == -1 || x == 2 || y == 10 || y == 14) level.m_7731_(new BlockPos(x, y, 5), Blocks.f_50141_.m_49966_(), 3);
            // The shard sits at the bottom of the opening, over block (0, 11, 5), so a blast aimed
            // from the player's spot toward the frame passes through it.
            ItemEntity shard = new ItemEntity(level, 0.5, 11.0, 5.5, new ItemStack(ModItems.SKY_SHARD.get()));
            level.m_7967_(shard);
            // Mana is set and the key pressed only after the player is placed, so the blast leaves
            // from this position and heading.
            player.m_7678_(0.5, 10.0, 0.5, 0.0F, 0.0F);   // facing the frame, eyes level with the shard

            game.play("/setmana 100");
            game.play("key key.goldswands.mana_burst");
            for (int x = 0; x <= 1; x++)
                for (int y = 11; y <= 13; y++)
                    assertTrue(level.m_8055_(new BlockPos(x, y, 5)).m_60713_(ModBlocks.SKY_PORTAL.get()), "portal at " + x + "," + y);
            // Only one shard is spawned, so a count of 0 means exactly that one was consumed.
            assertEquals(0, shard.m_32055_().m_41613_(), "the shard was spent");
        } finally {
            game.close();
        }
    }
}
