package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Eating an amethyst apple grants one of the vanilla beneficial effects (instant ones leave none, so eat until one stays). */
class AmethystAppleTest {

    @Test
    void eatingGrantsAVanillaEffect() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-apple").toFile());
        try {
            for (int i = 0; i < 30 && game.player.m_21220_().isEmpty(); i++) {
                game.player.m_36324_().m_38705_(2);
                game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AMETHYST_APPLE.get()));
                game.play("use");
                game.play("tick 40");
            }
            assertFalse(game.player.m_21220_().isEmpty());
        } finally {
            game.close();
        }
    }
}
