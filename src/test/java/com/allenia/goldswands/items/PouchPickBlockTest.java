/*
 * Places one cobblestone in front of the player, gives a pack holding two 64-count cobblestone
 * stacks, and presses the pick-item key three times. It watches hotbar slots 2 and 3 and the
 * pack's stack count. The first press, aimed up at air, must change nothing. The second, aimed
 * down at the block, must put 64 cobblestone in slot 2 and leave one stack in the pack. The third,
 * from empty slot 3, must take nothing because cobblestone is now carried. Each step depends on
 * the state the one before left.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Pick Block (the middle mouse button) on a cobblestone block takes a stack out of a carried Wanderer's Pack into the selected hotbar slot; looking at air, or with cobblestone already carried, nothing moves. */
class PouchPickBlockTest {

    /**
     * Counts the non-empty stacks WanderersPackItem.load reads back from the pack. Taking one
     * whole stack drops the result from 2 to 1, while a partial take would leave it unchanged.
     */
    private static long packStacks(ItemStack pack) {
        return WanderersPackItem.load(pack).stream().filter(s -> !s.m_41619_()).count();
    }

    @Test
    void pickBlockPullsTheLookedAtBlockOutOfAPack() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-pouch-pick").toFile());
        try {
            game.play("give minecraft:cobblestone");
            game.play("useon 0 1 2");
            game.play("give goldswands:wanderers_pack{PackItems:{Items:[{Slot:0b,id:\"minecraft:cobblestone\",Count:64b},{Slot:1b,id:\"minecraft:cobblestone\",Count:64b}]}}");
            // The pack lands in slot 0 only because placing the block used up the single
            // cobblestone. This assertion confirms that before the stack is read as the pack.
            ItemStack pack = game.player.m_150109_().m_8020_(0);
            assertTrue(pack.m_41720_() instanceof WanderersPackItem);
            // Slot 2 is selected so it becomes the slot the picks fill and the later checks read.
            game.play("slot 2");

            game.play("look 0 -30");
            game.play("key key.pickItem");
            assertTrue(game.player.m_150109_().m_8020_(2).m_41619_(), "air: nothing picked");
            assertEquals(2, packStacks(pack));

            game.play("look 0 30");
            game.play("key key.pickItem");
            assertEquals(Items.COBBLESTONE, game.player.m_150109_().m_8020_(2).m_41720_());
            assertEquals(64, game.player.m_150109_().m_8020_(2).m_41613_());
            assertEquals(1, packStacks(pack));

            // Slot 3 is empty, so if it stays empty, the cobblestone already in slot 2 is what
            // blocked the pick.
            game.play("slot 3");
            game.play("key key.pickItem");
            assertTrue(game.player.m_150109_().m_8020_(3).m_41619_(), "already carried: nothing picked");
            assertEquals(1, packStacks(pack));
        } finally {
            game.close();
        }
    }
}
