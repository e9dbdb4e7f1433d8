/*
 * Drives the improved enchanting table's screen through the local game's scripted input. Each test
 * places the table with one useon at 2 1 0 and opens it with a second useon. It then moves the
 * diamond sword into menu slot 0 with clicks on slots 29 and 0, clicks a row by screen coordinates
 * and reads slot 0 to see whether the sword is now enchanted.
 */
package com.allenia.goldswands.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The improved enchanting table's screen takes an offer where its third row is clicked (`clickat`), enchanting the item in the menu; in survival its rows spend levels and lapis. */
class ImprovedEnchantmentScreenTest {

    @Test
    void clickingTheThirdRowEnchants() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-improved-enchanting").toFile());
        try {
            game.play("give goldswands:improved_enchanting_table");
            game.play("useon 2 1 0");
            game.play("give minecraft:diamond_sword");
            // Creative mode is set before opening the table, and this test gives the player no
            // levels or lapis.
            game.play("/gamemode creative");
            game.play("useon 2 1 0");
            Screen screen = assertInstanceOf(ImprovedEnchantmentScreen.class, game.minecraft.f_91080_);
            game.play("click 29");
            game.play("click 0");
            // The sword is not enchanted before the row click, so the later check shows that the
            // click did it.
            assertFalse(game.player.f_36096_.m_38853_(0).m_7993_().m_41793_());
            // The panel is taken as 176 by 166 and centred; rows are 19 apart, so the third row's
            // centre is 14 + 38 + 9 = 61 below the top. For example, a 480 by 270 screen gives
            // left 152 and top 52, so the click lands at 266, 113.
            int left = (screen.f_96543_ - 176) / 2, top = (screen.f_96544_ - 166) / 2;
            game.play("clickat " + (left + 60 + 54) + " " + (top + 14 + 19 * 2 + 9));
            assertTrue(game.player.f_36096_.m_38853_(0).m_7993_().m_41793_());
        } finally {
            game.close();
        }
    }

    @Test
    void survivalRowsSpendLevelsAndLapis() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-improved-enchanting-survival").toFile());
        try {
            // 90 levels leave room for two paid rows, and the level checks below need the total to
            // fall from it.
            game.player.m_6749_(90);
            game.play("give goldswands:improved_enchanting_table");
            game.play("useon 2 1 0");
            game.play("give minecraft:diamond_sword");
            game.play("give minecraft:lapis_lazuli 20");
            game.play("useon 2 1 0");
            game.play("click 29");
            game.play("click 0");
            // Shift-clicking slot 30 moves the 20 lapis into the menu's lapis slot 1.
            game.play("click 30 0 shift");
            // The fixed coordinates expect the test game's own screen size; 218 is taken as the
            // third row and 199, 19 higher, as the second. The third row costs 20 − 11 = 9 lapis
            // and the second 11 − 5 = 6.
            game.play("clickat 453 218");
            assertTrue(game.player.f_36096_.m_38853_(0).m_7993_().m_41793_());
            assertEquals(11, game.player.f_36096_.m_38853_(1).m_7993_().m_41613_());
            int level = game.player.f_36078_;
            assertTrue(level < 90);
            game.play("clickat 453 199");
            assertEquals(5, game.player.f_36096_.m_38853_(1).m_7993_().m_41613_());
            assertTrue(game.player.f_36078_ < level);
        } finally {
            game.close();
        }
    }
}
