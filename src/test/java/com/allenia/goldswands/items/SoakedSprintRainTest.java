package com.allenia.goldswands.items;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** Rain from the Water Tome's Weather Wizard speeds a Soaked Sprint player in the open plains, not in the desert, and not once the holiday makes the plains snow. */
class SoakedSprintRainTest {

    private static final String TOME = "give goldswands:water_tome{LearnedSpells:[\"goldswands:weather_wizard\",\"goldswands:soaked_sprint\"],SelectedSpell:";

    @Test
    void rainSpeedsOnlyWhereTheBiomeRains() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-soaked-rain").toFile());
        try {
            game.play("/setmana 100");
            game.tick(2400); // a spell never cast counts from game time 0
            game.play("bind key.goldswands.swap_spell_book g");
            game.play(TOME + "0}");
            game.play("key key.goldswands.swap_spell_book");
            game.play("key key.goldswands.cast_spell"); // Weather Wizard: rain
            assertTrue(game.player.m_9236_().m_46471_());
            game.play(TOME + "1}");
            game.play("key key.goldswands.swap_spell_book");
            game.play("key key.goldswands.cast_spell"); // Soaked Sprint
            assertTrue(game.player.m_21023_(MobEffects.f_19596_), "speed in the plains rain");

            game.play("/tp 600 100 0"); // the desert has no rain
            game.tick(60);
            assertFalse(game.player.m_21023_(MobEffects.f_19596_), "speed in the desert");

            game.play("/tp 10 100 0");
            assertTrue(game.player.m_21023_(MobEffects.f_19596_), "speed back in the plains");
            assertTrue(say(game, "/season holiday").contains("The Holiday season has begun!"));
            game.tick(60);
            assertFalse(game.player.m_21023_(MobEffects.f_19596_), "speed in the holiday's snow");
        } finally {
            game.close();
        }
    }
}
