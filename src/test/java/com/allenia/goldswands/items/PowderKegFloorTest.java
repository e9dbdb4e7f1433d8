package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** The Powder Keg Wand aimed at the floor in front of a zombie blasts on the floor's face and kills it. */
class PowderKegFloorTest {

    @Test
    void blastOnTheFloorKillsTheZombie() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-keg").toFile());
        try {
            game.play("give minecraft:stone 7");
            for (int x = 3; x <= 9; x++) game.play("useon " + x + " 0 0");
            // A new zombie is now and then replaced by a giant (ModEntityEvents): spawn again until one is added.
            Zombie zombie;
            do {
                zombie = EntityType.f_20501_.m_20615_(game.player.m_9236_());
                zombie.m_21557_(true);
                zombie.m_6027_(5.5, 1.0, 0.5);
            } while (!game.player.m_9236_().m_7967_(zombie));
            game.play("tick 220");
            // Mana 25 covers the wand's random cost (5-10); the blast itself draws nothing that matters here.
            game.play("give goldswands:powder_keg_wand");
            game.play("look -90 20");
            game.play("use");
            assertFalse(zombie.m_6084_());
        } finally {
            game.close();
        }
    }
}
