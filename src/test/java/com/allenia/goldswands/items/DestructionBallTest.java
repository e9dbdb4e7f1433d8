package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.allenia.goldswands.entity.DestructionEnergyProjectile;
import com.allenia.goldswands.entity.ModEntities;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Destruction Ball cast from a Dracosian Tome in the tome slot fires a ball of the mod's own destruction energy type. */
class DestructionBallTest {

    @Test
    void theCastBallCarriesItsOwnType() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-destruction-ball").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("/setmana 100");
            game.play("give goldswands:dracosian_tome{LearnedSpells:[\"goldswands:destruction_ball\"],SelectedSpell:0}");
            game.play("curios goldswands_tome");
            // A spell never cast counts from game time 0, so let its 120-tick cooldown pass.
            game.tick(130);
            game.play("look 0 -60");
            game.play("key key.goldswands.cast_spell");

            List<DestructionEnergyProjectile> balls = player.m_9236_().m_45976_(DestructionEnergyProjectile.class, player.m_20191_().m_82400_(16.0));
            assertEquals(1, balls.size());
            DestructionEnergyProjectile ball = balls.get(0);
            assertSame(ModEntities.DESTRUCTION_ENERGY_PROJECTILE.get(), ball.m_6095_(), "saves and the client take the entity by this type");
            assertEquals(0.3125, ball.m_20191_().m_82362_(), 1.0E-6, "the registered type's width");
        } finally {
            game.close();
        }
    }
}
