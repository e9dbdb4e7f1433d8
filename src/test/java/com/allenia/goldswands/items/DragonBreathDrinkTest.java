/*
 * Gives a stack of five dragon's breath, uses it once, and checks two things: the hand now holds
 * the mod's drink, and four breath bottles remain somewhere in the main inventory.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Using a stack of dragon's breath puts one drink in the hand and keeps the rest of the stack. */
class DragonBreathDrinkTest {

    @Test
    void restOfTheStackIsKept() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dragon-breath").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("give minecraft:dragon_breath 5");
            game.play("use");
            assertTrue(player.m_21205_().m_150930_(ModItems.DRAGON_BREATH_DRINK.get()));
            // Sums every main-inventory stack of the breath item, so the four pass wherever the
            // leftover stack was moved.
            assertEquals(4, player.m_150109_().f_35974_.stream()
                    .filter(s -> s.m_150930_(Items.f_42735_)).mapToInt(s -> s.m_41613_()).sum());
        } finally {
            game.close();
        }
    }
}
