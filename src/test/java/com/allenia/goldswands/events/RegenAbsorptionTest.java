/*
 * Gives the player 8 absorption, takes 3 off it, and lets regeneration refill it, checking the
 * refill stops at the old peak of 8. Then it removes the absorption effect and sets 2, so the
 * lower amount must act as the new peak. Every step reads the same player, so the tick counts
 * between steps decide what each assert sees.
 */
package com.allenia.goldswands.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** Regeneration refills lost absorption up to its peak, one point per regeneration beat; once the absorption effect is removed, the lower amount becomes the new peak. */
class RegenAbsorptionTest {

    @Test
    void regenerationRefillsAbsorptionToItsPeak() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-regen-absorption").toFile());
        try {
            ServerPlayer player = game.player;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 1));
            player.m_7911_(8.0F);
            game.tick(1);
            player.m_6469_(player.m_269291_().m_269264_(), 3.0F);
            assertEquals(5.0F, player.m_6103_());

            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1)); // a point every 25 ticks
            // At 25 ticks a point, 30 ticks hold one beat, so the amount sits strictly between 5
            // and 8.
            game.tick(30);
            float refilled = player.m_6103_();
            assertTrue(refilled > 5.0F && refilled < 8.0F, "refilling a point at a time: " + refilled);
            // 100 more ticks give four beats, one more than the 3 points missing, so any overshoot
            // past 8 would show.
            game.tick(100);
            assertEquals(8.0F, player.m_6103_(), "refilled to the peak and no further");

            player.m_21195_(MobEffects.f_19617_);
            player.m_7911_(2.0F);
            // The 400-tick regeneration still has about 270 ticks left, so two beats fall here; an
            // old peak of 8 would let 2 climb to 4.
            game.tick(60);
            assertEquals(2.0F, player.m_6103_(), "the peak was reset when absorption was removed");
        } finally {
            game.close();
        }
    }
}
