/*
 * Places and opens an uncrafting table, then drives its server menu directly. An iron block set on
 * the cursor is clicked into input slot 0, after which slots 1 to 9 must show iron ingots. Picking
 * up the ingot in slot 1 must then leave the input empty.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The uncrafting table finds the game's iron block recipe and lays out its nine ingots; taking one uses the block up. */
class UncraftingTableTest {

    @Test
    void ironBlockUncraftsIntoNineIngots() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-uncrafting").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos pos = player.m_20183_().m_122030_(2);
            String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            game.play("give goldswands:uncrafting_table");
            // The first useon places the table and the second, on the same spot, opens its menu.
            game.play("useon " + at);
            game.play("useon " + at);
            AbstractContainerMenu menu = assertInstanceOf(UncraftingTableMenu.class, player.f_36096_);

            // The stack goes onto the menu's cursor rather than into the inventory, so the PICKUP
            // click on slot 0 drops it straight into the input.
            menu.m_142503_(new ItemStack(Items.IRON_BLOCK));
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            // The nine output slots follow the input, one for each ingot of the iron block
            // recipe's three by three grid.
            for (int i = 1; i <= 9; i++) assertTrue(menu.m_38853_(i).m_7993_().m_150930_(Items.f_42416_));

            menu.m_150399_(1, 0, ClickType.PICKUP, player);
            assertTrue(menu.m_142621_().m_150930_(Items.f_42416_));
            // Taking a single output consumes the whole input block.
            assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
        } finally {
            game.close();
        }
    }
}
