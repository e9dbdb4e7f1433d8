/*
 * Spawns a guard Baabee whose persistent data carries the queen's charged tag, puts a cow one
 * block past it, and makes the guard attack the cow directly; the cow must lose exactly 5 health.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import org.junit.jupiter.api.Test;

/** A guard Baabee charged by its queen hits for its 3 melee damage plus a 2 damage bonus. */
class BaabeeChargedGuardTest {

    @Test
    void aChargedGuardsHitDealsTheBonusDamage() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-baabee-guard").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BaabeeEntity guard = ModEntities.BAABEE.get().m_20615_(level);
            guard.m_6034_(game.player.m_20185_() + 2, game.player.m_20186_(), game.player.m_20189_());
            // The tag is set before the guard is added to the level, so it is charged from its
            // first moment in the world.
            guard.getPersistentData().m_128379_(QueenBaabeeEntity.CHARGED_TAG, true);
            level.m_7967_(guard);
            Cow cow = EntityType.f_20557_.m_20615_(level);
            cow.m_6034_(game.player.m_20185_() + 3, game.player.m_20186_(), game.player.m_20189_());
            level.m_7967_(cow);

            // A direct attack call with no ticks between, so only this one hit counts.
            assertTrue(guard.m_7327_(cow));
            // An exact float compare: 3 plus 2 is 5, so a cow at its 10 maximum health drops to 5.
            assertEquals(cow.m_21233_() - 5.0F, cow.m_21223_());
        } finally {
            game.close();
        }
    }
}
