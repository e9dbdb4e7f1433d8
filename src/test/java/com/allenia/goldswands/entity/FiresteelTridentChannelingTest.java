/*
 * Lays a stone row, summons an iron golem on it, then throws a Channeling Firesteel Trident at it
 * and expects the golem's health to drop by 17: the trident's 12 and the firebolt's 5.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import org.junit.jupiter.api.Test;

/** A Firesteel Trident with Channeling thrown at an iron golem under open sky deals its 12 damage, then the firebolt's 5. */
class FiresteelTridentChannelingTest {

    @Test
    void fireboltAddsItsDamageAfterTheHit() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-firesteel-channeling").toFile());
        try {
            game.play("give minecraft:stone 64");
            // Nine stone blocks at z 0 through 8, under the golem at z 4.5.
            for (int z = 0; z <= 8; z++) game.play("useon 0 0 " + z);
            game.play("/summon minecraft:iron_golem 0.5 1 4.5");
            LivingEntity golem = null;
            for (Entity e : game.server.m_129783_().getAllEntities()) if (e instanceof IronGolem g) golem = g;
            assertNotNull(golem);
            float before = golem.m_21223_();
            game.play("give goldswands:firesteel_trident{Enchantments:[{id:\"minecraft:channeling\",lvl:1s}]}");
            game.play("slot 1");
            game.play("look 0 10");
            game.play("use");
            // Held for 15 ticks, past the trident's 10-tick minimum draw, before stopuse releases
            // the throw.
            game.play("tick 15");
            game.play("stopuse");
            // The loop stops on the first tick that changes the golem's health, up to 10 ticks, so
            // both amounts must have landed by that tick.
            for (int i = 0; i < 10 && golem.m_21223_() == before; i++) game.play("tick 1");
            // 12 plus 5 is 17, checked within 1.0E-4.
            assertEquals(before - 17.0F, golem.m_21223_(), 1.0E-4, "12 from the hit and 5 from the firebolt");
        } finally {
            game.close();
        }
    }
}
