package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Lapis (#forge:enchanting_fuels) shift-clicked in the improved enchanting table goes into its fuel slot. */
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
            assertEquals(5, menu.m_38853_(1).m_7993_().m_41613_());
        } finally {
            game.close();
        }
    }
}
