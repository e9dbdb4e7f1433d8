/*
 * Lays a stone line along +z, summons one cow at z 3.5, and uses the fan after 60 ticks with a
 * level look. The same cow object is then checked in three stages. Right after the use it has
 * Levitation. Four ticks later it is above y 2 and past z 5. After 40 more ticks the effect is
 * gone and it stands at y 1 on the ground, and over 5 further ticks its z does not change.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import org.junit.jupiter.api.Test;

/** The Membranous Fan used at a cow in front: the cow is pushed away and lifted while Levitation lasts, then lands on the ground. */
class MembranousFanTest {

    @Test
    void fanPushesCowAwayAndItLands() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-fan").toFile());
        try {
            game.play("give minecraft:stone 64");
            for (int z = 0; z <= 16; z++) game.play("useon 0 0 " + z);
            game.play("/summon minecraft:cow 0.5 1 3.5");
            LivingEntity cow = null;
            // Scans the server level's entities and keeps the last cow found; only one was
            // summoned.
            for (Entity e : game.server.m_129783_().getAllEntities()) if (e instanceof Cow c) cow = c;
            assertNotNull(cow);
            game.play("give goldswands:membranous_fan");
            game.play("slot 1");
            game.play("look 0 0");
            game.play("tick 60"); // a fan never used counts as cast at tick 0

            game.play("use");
            assertNotNull(cow.m_21124_(MobEffects.f_19620_));
            game.play("tick 4");
            assertTrue(cow.m_20186_() > 2.0, "lifted: " + cow.m_20186_());
            assertTrue(cow.m_20189_() > 5.0, "pushed away: " + cow.m_20189_());

            game.play("tick 40");
            assertNull(cow.m_21124_(MobEffects.f_19620_));
            // y 1 is the top of the stone line at y 0, so the cow stands on it rather than sinking
            // into it or hovering.
            assertEquals(1.0, cow.m_20186_(), 1.0E-9);
            assertTrue(cow.m_20096_());
            double rest = cow.m_20189_();
            game.play("tick 5");
            // An unchanged z shows the push has ended once the cow lands, with no sliding left
            // over.
            assertEquals(rest, cow.m_20189_(), 1.0E-9);
        } finally {
            game.close();
        }
    }
}
