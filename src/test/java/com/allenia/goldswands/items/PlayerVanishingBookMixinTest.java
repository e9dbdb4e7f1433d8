/*
 * Opens a throwaway local game in a new temp directory, gives its player two single-enchantment
 * books and three diamonds, runs the death step, then collects every item entity in the player's
 * level. The assertions need exactly two drops: one stack of three diamonds and a book that
 * CursedBookUtil.isBound accepts. The other book must therefore leave no drop. The game is closed
 * in finally, so a failed assertion still shuts it down.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

/** A book holding Curse of Vanishing vanishes when its owner dies, while the rest of the inventory drops. */
class PlayerVanishingBookMixinTest {

    @Test
    void vanishingBookIsDestroyedOnDeath() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-vanishing").toFile());
        try {
            ServerPlayer player = game.player;
            // Each book holds one enchantment at level 1. Which of the two counts as bound is
            // decided only by CursedBookUtil.isBound in the last assertion.
            player.m_150109_().m_36054_(EnchantedBookItem.m_41161_(new EnchantmentInstance(Enchantments.f_44963_, 1)));
            player.m_150109_().m_36054_(EnchantedBookItem.m_41161_(new EnchantmentInstance(Enchantments.f_44975_, 1)));
            game.play("give minecraft:diamond 3");

            player.m_6074_();

            assertTrue(player.m_150109_().m_7983_());
            List<ItemStack> dropped = new ArrayList<>();
            // Every ItemEntity in the level is counted, not only those near the player, so any
            // other loose item in the new world would break the expected count of 2.
            for (Entity e : player.m_9236_().getAllEntities()) if (e instanceof ItemEntity item) dropped.add(item.m_32055_());
            // The diamonds and the binding book drop; the vanishing book is gone.
            assertEquals(2, dropped.size());
            // The diamonds must come back as a single stack of 3, the count the give command used.
            assertTrue(dropped.stream().anyMatch(s -> s.m_150930_(Items.f_42415_) && s.m_41613_() == 3));
            assertTrue(dropped.stream().anyMatch(CursedBookUtil::isBound));
        } finally {
            game.close();
        }
    }
}
