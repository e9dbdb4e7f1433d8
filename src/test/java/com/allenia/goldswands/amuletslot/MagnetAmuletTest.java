/*
 * Puts a Magnet Amulet into the amulet slot and drops one diamond 2 blocks and one 6 blocks along
 * +x from the player, each resting still on placed stone. After 20 ticks, it checks that the near
 * diamond is gone and in the inventory, and that the far one still exists at its exact starting x.
 */
package com.allenia.goldswands.amuletslot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Worn, the Magnet Amulet pulls a loose item within 2.5 blocks into the player's inventory and leaves farther ones. */
class MagnetAmuletTest {

    @Test
    void pullsItemsWithinReachIntoTheInventory() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-magnet").toFile());
        try {
            ServerPlayer player = game.player;
            // The assertion stops the test here if the amulet could not be put into a slot.
            assertTrue(AmuletSlot.addToFreeSlot(player, new ItemStack(ModItems.MAGNET_AMULET.get())));
            ItemEntity near = drop(player, 2);
            ItemEntity far = drop(player, 6);
            game.tick(20);
            assertTrue(near.m_213877_());
            assertTrue(player.m_150109_().m_36063_(new ItemStack(Items.f_42415_)));
            assertFalse(far.m_213877_());
            // The far diamond must not have moved along x at all, which rules out a partial pull
            // as well as a pickup.
            assertEquals(player.m_20185_() + 6, far.m_20185_(), 1.0E-9);
        } finally {
            game.close();
        }
    }

    /** A diamond resting on a stone block dx blocks beside the player. */
    private static ItemEntity drop(ServerPlayer player, int dx) {
        // The stone goes one block below the player's feet level at dx, so the dropped item lands
        // on something instead of falling.
        player.m_9236_().m_46597_(player.m_20183_().m_7918_(dx, -1, 0), Blocks.f_50069_.m_49966_());
        ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_() + dx, player.m_20186_(), player.m_20189_(), new ItemStack(Items.f_42415_));
        // Zeroing the velocity cancels the item's spawn drift, so it stays exactly dx blocks out
        // and the x check above can be exact.
        item.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        player.m_9236_().m_7967_(item);
        return item;
    }
}
