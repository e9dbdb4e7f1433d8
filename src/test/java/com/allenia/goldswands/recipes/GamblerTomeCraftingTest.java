/*
 * Places a crafting table two blocks from the player and opens it with a second use. It fills the
 * nine grid slots by setting the cursor stack and clicking each slot. The centre gets an
 * apprentice tome carrying a Marker of 7, and the other eight get vanilla items. Taking the result
 * from slot 0 must give a gambler tome that still carries the marker and leave every grid slot
 * empty.
 */
package com.allenia.goldswands.recipes;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The gambler tome's 3x3 recipe is made on a placed crafting table; the tome keeps the apprentice tome's tag and the grid is used up. */
class GamblerTomeCraftingTest {

    @Test
    void craftingTableMakesTheGamblerTome() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-crafting").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos pos = player.m_20183_().m_122030_(2);
            String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            game.play("give minecraft:crafting_table");
            // The first use places the table and the second opens it; the menu type check below
            // needs both.
            game.play("useon " + at);
            game.play("useon " + at);
            AbstractContainerMenu menu = assertInstanceOf(CraftingMenu.class, player.f_36096_);

            ItemStack apprentice = new ItemStack(ModItems.APPRENTICE_TOME.get());
            apprentice.m_41784_().m_128405_("Marker", 7);
            // The pattern is row-major over the 3x3 grid; null marks the centre, which gets the
            // tagged tome instead of a plain item.
            Item[] grid = {Items.f_42616_, Items.f_151049_, Items.f_42616_, Items.f_42417_, null, Items.f_42417_, Items.f_42616_, Items.f_42417_, Items.f_42616_};
            // In the crafting menu the result is slot 0 and the grid is slots 1 to 9, hence 1 + i.
            for (int i = 0; i < 9; i++) put(menu, player, 1 + i, grid[i] == null ? apprentice : new ItemStack(grid[i]));
            assertTrue(menu.m_38853_(0).m_7993_().m_150930_(ModItems.GAMBLER_TOME.get()));

            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            ItemStack tome = menu.m_142621_();
            assertTrue(tome.m_150930_(ModItems.GAMBLER_TOME.get()));
            // Marker 7 on the output shows the recipe carries the apprentice tome's tag over.
            assertTrue(tome.m_41783_().m_128451_("Marker") == 7);
            for (int i = 1; i <= 9; i++) assertTrue(menu.m_38853_(i).m_7993_().m_41619_());
        } finally {
            game.close();
        }
    }

    /**
     * Sets the cursor to the stack and left-clicks the slot, which puts the whole stack there as a
     * player's click would.
     */
    private static void put(AbstractContainerMenu menu, ServerPlayer player, int slot, ItemStack stack) {
        menu.m_142503_(stack);
        menu.m_150399_(slot, 0, ClickType.PICKUP, player);
    }
}
