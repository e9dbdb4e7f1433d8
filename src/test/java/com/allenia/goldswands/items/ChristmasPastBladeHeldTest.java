package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.effects.ModEffects;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** Holding the Blade of Christmas Past in the selected hotbar slot grants Holiday Spirit through its inventory tick. */
class ChristmasPastBladeHeldTest {

    @Test
    void theBladeInTheSelectedSlotGrantsHolidaySpirit() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-blade-held").toFile());
        try {
            game.play("give goldswands:blade_of_christmas_past");
            game.play("tick 40");
            assertTrue(game.player.m_21023_(ModEffects.HOLIDAY_SPIRIT.get()));
        } finally {
            game.close();
        }
    }
}
