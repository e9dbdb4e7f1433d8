package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Void Rod's hook, fallen below the world, bites there, and the catch goes into the inventory. */
class VoidRodVoidCatchTest {

    @Test
    void aVoidCatchPutsAVoidFishIntoTheInventory() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-void-catch").toFile());
        try {
            ServerPlayer player = game.player;
            // Lure VI takes the whole waiting roll (100 to 600) off, leaving the floor of 20 ticks,
            // so the bite comes 20 ticks after the hook starts hovering and lasts at least 20.
            game.play("give goldswands:void_rod{Enchantments:[{id:\"minecraft:lure\",lvl:6s}]}");
            game.play("look 0 30");
            game.play("use");
            int floor = player.m_9236_().m_141937_();
            for (int i = 0; i < 600 && player.f_36083_.m_20186_() >= floor - 2; i++) game.play("tick");
            game.play("tick 30");
            game.play("use");
            boolean caught = false;
            for (ItemStack stack : player.m_150109_().f_35974_)
                caught |= stack.m_150930_(ModItems.VOIDFIN.get()) || stack.m_150930_(ModItems.ABYSSAL_EEL.get());
            assertTrue(caught);
        } finally {
            game.close();
        }
    }
}
