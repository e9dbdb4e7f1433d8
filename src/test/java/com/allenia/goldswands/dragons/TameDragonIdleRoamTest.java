package com.allenia.goldswands.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A tame dragon told to stay around here roams more than 3 blocks away from its anchor and stays within about 12 of it on each axis. */
class TameDragonIdleRoamTest {

    @Test
    void stayingDragonRoamsAwayFromItsAnchor() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dragon-roam").toFile());
        try {
            game.play("give minecraft:stone");
            game.play("useon 0 0 4"); // a block for the dragon to lie on
            UUID id = game.player.m_20148_();
            long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
            game.play("/summon goldswands:tame_dragon 0.5 1 4.5 {Kind:\"fire\",Grown:1b,Owner:[I;" + (int) (m >> 32) + "," + (int) m + "," + (int) (l >> 32) + "," + (int) l + "]}");
            List<TameDragon> dragons = game.player.m_284548_().m_45976_(TameDragon.class, game.player.m_20191_().m_82400_(8));
            assertEquals(1, dragons.size());
            TameDragon dragon = dragons.get(0);
            game.play("sneak on");
            game.play("tick");
            game.play("useentity goldswands:tame_dragon"); // lies down
            game.play("useentity goldswands:tame_dragon"); // stays around here
            assertEquals(TameDragon.MODE_IDLE, dragon.mode());
            Vec3 anchor = dragon.m_20182_();
            // the roam rolls one in 80 a tick: 2400 ticks without a roam more than 3 blocks away have odds below e^-25;
            // it picks points within 12 blocks on each axis and drifts up to about 1.4 past one once its navigation ends
            double away = 0;
            for (int t = 0; t < 2400 && (t < 600 || away <= 3.0); t++) {
                game.play("tick");
                Vec3 d = dragon.m_20182_().m_82546_(anchor);
                assertTrue(Math.abs(d.f_82479_) < 14.0 && Math.abs(d.f_82481_) < 14.0, "around its anchor: " + d);
                away = Math.max(away, d.m_165924_());
            }
            assertTrue(away > 3.0, "roamed away from its anchor: " + away);
        } finally {
            game.close();
        }
    }
}
