package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.entity.VoidRodHook;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Two of the mod's items at work: the Amethyst Dagger's hit and the Void Rod's cast and reel-in. */
class AmethystDaggerAndVoidRodTest {

    @Test
    void daggerHitTakesAnEffectAndHealsAndTheRodCastsAndReelsItsHook() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dagger-rod").toFile());
        try {
            ServerPlayer player = game.player;

            // A dagger hit on a skeleton with one effect takes that effect; at full health the
            // player's heal of 2 goes into absorption.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AMETHYST_DAGGER.get()));
            LivingEntity skeleton = EntityType.f_20524_.m_20615_(player.m_9236_());
            skeleton.m_6027_(player.m_20185_() + 1.5, player.m_20186_(), player.m_20189_());
            player.m_9236_().m_7967_(skeleton);
            skeleton.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
            float absorption = player.m_6103_();
            player.m_217043_().m_188584_(1L); // a fixed draw for the sword's 1% Bleed roll, which would add an effect
            game.play("attack minecraft:skeleton");
            assertTrue(skeleton.m_21220_().isEmpty());
            assertEquals(absorption + 2.0F, player.m_6103_(), 1.0E-4F);

            // The Void Rod casts a VoidRodHook owned by the player; a second use reels it in.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_ROD.get()));
            game.play("use");
            assertInstanceOf(VoidRodHook.class, player.f_36083_);
            game.play("use");
            assertNull(player.f_36083_);
        } finally {
            game.close();
        }
    }
}
