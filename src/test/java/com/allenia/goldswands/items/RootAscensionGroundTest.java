package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** Root Ascension cast standing on stone grows the tall trunk (13 to 17 layers) from the feet and lifts the caster onto its top. */
class RootAscensionGroundTest {

    @Test
    void castOnStoneGrowsTheTallTrunk() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-root-ascension").toFile());
        try {
            game.play("give minecraft:stone");
            game.play("useon 0 0 0");
            game.play("give goldswands:earth_tome{LearnedSpells:[\"goldswands:root_ascension\"],SelectedSpell:0}");
            game.play("curios goldswands_tome");
            // A spell's last cast time reads 0 until it is cast, so a new world waits out the 200-tick cooldown first.
            game.play("tick 200");
            game.play("/setmana 40");
            game.play("key key.goldswands.cast_spell");
            double y = game.player.m_20186_();
            assertTrue(y >= 14.0 && y <= 18.0, "lifted onto a trunk 13 to 17 layers high: " + y);
            assertFalse(game.player.m_9236_().m_8055_(game.player.m_20183_().m_7495_()).m_60795_(), "stands on the trunk's top log");
        } finally {
            game.close();
        }
    }
}
