/*
 * Three live-game tests of the improved enchanting table, each opening its menu by placing the
 * table at 2 1 2 and using it again. The assertions read menu slot 0 for the item being enchanted
 * and slot 1 for the lapis. The sword test runs in creative and takes the third row ten times. The
 * book test checks both a refused take and a paid take in survival.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

/** Lapis (#forge:enchanting_fuels) shift-clicked in the improved enchanting table goes into its fuel slot; its offers never join Smite or Bane to Sharpness; a single book takes the third row in survival when the player has the levels. */
class ImprovedEnchantingTableTest {

    @Test
    void lapisGoesIntoTheFuelSlot() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-improved-table").toFile());
        try {
            game.play("give goldswands:improved_enchanting_table");
            game.play("useon 2 1 2");
            game.play("useon 2 1 2");
            AbstractContainerMenu menu = assertInstanceOf(ImprovedEnchantmentMenu.class, game.player.f_36096_);
            game.play("give minecraft:lapis_lazuli 5");
            game.play("click 29 shift");
            assertTrue(menu.m_38853_(1).m_7993_().m_150930_(Items.f_42534_));
            // All five lapis must move, not just part of the stack.
            assertEquals(5, menu.m_38853_(1).m_7993_().m_41613_());
        } finally {
            game.close();
        }
    }

    @Test
    void neverPutsASecondDamageEnchantmentOnASword() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-improved-table-damage").toFile());
        try {
            game.play("give goldswands:improved_enchanting_table");
            game.play("useon 2 1 2");
            // The sword starts with Sharpness V, so every later roll is checked against it.
            game.play("give minecraft:diamond_sword{Enchantments:[{id:\"minecraft:sharpness\",lvl:5s}]}");
            // Creative mode is set before the table is used, so the ten takes below run without
            // any levels being set up.
            game.play("/gamemode creative");
            game.play("useon 2 1 2");
            AbstractContainerMenu menu = assertInstanceOf(ImprovedEnchantmentMenu.class, game.player.f_36096_);
            game.play("click 29");
            game.play("click 0");
            // Each take of the third row rolls two or three of the sword's enchantments anew.
            for (int i = 0; i < 10; i++) {
                game.play("clickat 453 218");
                Map<Enchantment, Integer> on = EnchantmentHelper.m_44831_(menu.m_38853_(0).m_7993_());
                // Neither of the two excluded enchantments may appear on any of the ten rolls.
                assertFalse(on.containsKey(Enchantments.f_44978_) || on.containsKey(Enchantments.f_44979_), on.toString());
                // The third constant must stay, and the map must hold more than one entry on every
                // roll.
                assertTrue(on.containsKey(Enchantments.f_44977_) && on.size() > 1, on.toString());
            }
        } finally {
            game.close();
        }
    }

    @Test
    void aSingleBookBecomesAnEnchantedBookInSurvival() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-improved-table-book").toFile());
        try {
            game.player.m_6749_(5);
            game.play("give goldswands:improved_enchanting_table");
            game.play("useon 2 1 2");
            game.play("give minecraft:book");
            game.play("give minecraft:lapis_lazuli 32");
            game.play("useon 2 1 2");
            AbstractContainerMenu menu = assertInstanceOf(ImprovedEnchantmentMenu.class, game.player.f_36096_);
            game.play("click 29");
            game.play("click 0");
            game.play("click 30 0 shift");
            // The third row costs at least 30 levels: with 5 it is refused.
            game.play("clickat 453 218");
            // A refused take leaves the plain book in slot 0, all 32 lapis, and the 5 given.
            assertTrue(menu.m_38853_(0).m_7993_().m_150930_(Items.f_42517_));
            assertEquals(32, menu.m_38853_(1).m_7993_().m_41613_());
            assertEquals(5, game.player.f_36078_);
            game.player.m_6749_(90);
            game.play("tick");
            game.play("clickat 453 218");
            // The book is now the enchanted book item and carries at least one enchantment.
            assertTrue(menu.m_38853_(0).m_7993_().m_150930_(Items.f_42690_));
            assertFalse(EnchantmentHelper.m_44831_(menu.m_38853_(0).m_7993_()).isEmpty());
            // Worked: the lapis drops from 32 to 23 and the 90 given drops to 86, so this take
            // charged 9 lapis and 4 levels.
            assertEquals(23, menu.m_38853_(1).m_7993_().m_41613_());
            assertEquals(86, game.player.f_36078_);
        } finally {
            game.close();
        }
    }
}
