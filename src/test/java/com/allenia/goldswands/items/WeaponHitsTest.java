package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.allenia.goldswands.mana.ManaCapabilityProvider;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A player's melee hits: the held sword's listed damage, the Manaite sword's mana crit, the warhammer's frostbite. */
class WeaponHitsTest {

    @Test
    void swordDamageManaCritAndWarhammerFrostbite() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hits").toFile());
        try {
            ServerPlayer player = game.player;
            LivingEntity villager = spawn(game);

            // The held Manaite sword's modifiers apply on the next tick: 1 + 3 + 2 (iron tier) = 6.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MANAITE_SWORD.get()));
            game.play("tick 20");
            assertEquals(6.0, player.m_21133_(Attributes.f_22281_), 1.0E-6);
            game.play("attack minecraft:villager");
            assertEquals(14.0F, villager.m_21223_(), 1.0E-4F);
            villager.m_21195_(com.allenia.goldswands.effects.ModEffects.BLEED.get()); // a sword's 1% bleed would drain it meanwhile

            // A falling hit is a critical: the sword spends up to 15 mana and deals that instead.
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> cap.setMana(10));
            game.play("tick 20");
            player.f_19789_ = 1.0F;
            player.m_6853_(false);
            game.play("attack minecraft:villager");
            assertEquals(4.0F, villager.m_21223_(), 1.0E-4F);
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> assertEquals(0, cap.getMana()));
            player.f_19789_ = 0.0F;

            // The warhammer's hurt-enemy runs through its stack: frostbite's slowness on the target.
            villager.m_146870_();
            LivingEntity other = spawn(game);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FRACTURING_WARHAMMER.get()));
            game.play("tick 40");
            game.play("attack minecraft:villager");
            assertNotNull(other.m_21124_(MobEffects.f_19597_));
        } finally {
            game.close();
        }
    }

    private static LivingEntity spawn(LocalGame game) {
        LivingEntity villager = EntityType.f_20492_.m_20615_(game.player.m_9236_());
        villager.m_6027_(game.player.m_20185_() + 1.5, game.player.m_20186_(), game.player.m_20189_());
        game.player.m_9236_().m_7967_(villager);
        return villager;
    }
}
