/*
 * Three separate tests, each in its own game, drive the game's bedrock, banners and chiseled
 * bookshelf through the start's words and then check the changed behaviour in the level. Each
 * relies on where given items land in the hotbar and which slot is selected, so the order of give
 * and slot words is part of what is tested.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import com.allenia.goldswands.items.CursedBookUtil;
import org.junit.jupiter.api.Test;

/** The mod's mixins on the game's own blocks and items: the Cursed Pickaxe digs placed bedrock, a banner is worn on the head, and a chiseled bookshelf keeps bound books and loses vanishing ones. */
class VanillaBlockMixinsTest {

    @Test
    void onlyTheCursedPickaxeBreaksBedrock() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-bedrock").toFile());
        try {
            // Both bedrock blocks come in one stack, so the two placements below use up the
            // selected slot.
            game.play("give minecraft:bedrock 2");
            game.play("useon 2 1 2");
            game.play("useon 4 1 2");
            // With the bedrock used up, slot 0 is empty again and the cursed pickaxe is expected
            // there, already selected.
            game.play("give goldswands:cursed_pickaxe");
            game.play("break 2 1 2");
            assertTrue(game.player.m_9236_().m_8055_(new BlockPos(2, 1, 2)).m_60795_());
            game.play("give minecraft:diamond_pickaxe");
            game.play("slot 1");
            game.play("break 4 1 2");
            // A diamond pickaxe in slot 1 leaves the second bedrock in place, which shows that the
            // first break is owed to the cursed pickaxe and not to any pickaxe.
            assertTrue(game.player.m_9236_().m_8055_(new BlockPos(4, 1, 2)).m_60713_(Blocks.f_50752_));
        } finally {
            game.close();
        }
    }

    @Test
    void aBannerStaysInTheHeadSlot() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-banner-head").toFile());
        try {
            game.play("give minecraft:white_banner");
            game.play("inventory");
            // In the inventory menu, slot 36 is the first hotbar slot holding the banner, and
            // clicking slot 5, the head armour slot, sets it down there.
            game.play("click 36");
            game.play("click 5");
            game.play("close");
            // Twenty ticks pass before the check, so a banner pushed out of the head slot on a
            // later tick would still fail the test.
            game.play("tick 20");
            assertTrue(game.player.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.BANNERS.get(0)));
        } finally {
            game.close();
        }
    }

    @Test
    void theShelfKeepsBoundBooksAndLosesVanishingOnes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-chiseled-shelf").toFile());
        try {
            // The player looks south: the shelf is placed with its front (north face) toward the player.
            game.play("give minecraft:chiseled_bookshelf");
            game.play("useon 2 1 2");
            game.play("give minecraft:book");
            // The two numbers pick a spot on the north face; 0.2, 0.5 and 0.8 at the same height
            // hit three different book slots, which the checks read as 0, 1 and 2.
            game.play("useon 2 1 2 north 0.2 0.75");
            game.play("give minecraft:enchanted_book{StoredEnchantments:[{id:\"minecraft:binding_curse\",lvl:1s}]}");
            game.play("useon 2 1 2 north 0.5 0.75");
            game.play("give minecraft:enchanted_book{StoredEnchantments:[{id:\"minecraft:vanishing_curse\",lvl:1s}]}");
            game.play("useon 2 1 2 north 0.8 0.75");
            ChiseledBookShelfBlockEntity shelf = (ChiseledBookShelfBlockEntity) game.player.m_9236_().m_7702_(new BlockPos(2, 1, 2));
            assertTrue(shelf.m_8020_(0).m_150930_(Items.f_42517_));
            assertTrue(CursedBookUtil.isBound(shelf.m_8020_(1)));
            assertTrue(CursedBookUtil.isVanishing(shelf.m_8020_(2)));
            // Using the front again on the plain book and then the bound book takes the plain one
            // into the empty hand, while the bound book stays in its slot.
            game.play("useon 2 1 2 north 0.2 0.75");
            game.play("useon 2 1 2 north 0.5 0.75");
            assertTrue(game.player.m_21205_().m_150930_(Items.f_42517_));
            assertTrue(shelf.m_8020_(0).m_41619_());
            assertTrue(CursedBookUtil.isBound(shelf.m_8020_(1)));
            // Breaking the shelf must drop only the shelf item and the bound book. The vanishing
            // book is lost and the plain book is already in hand, hence exactly two drops.
            game.play("break 2 1 2");
            List<ItemStack> drops = new ArrayList<>();
            // Every item entity in the level is collected, not only those near the shelf, so the
            // count of two also rules out stray drops elsewhere.
            for (Entity e : game.player.m_9236_().getAllEntities()) if (e instanceof ItemEntity item) drops.add(item.m_32055_());
            assertTrue(drops.stream().anyMatch(s -> s.m_150930_(Items.CHISELED_BOOKSHELF)), drops.toString());
            assertTrue(drops.stream().anyMatch(CursedBookUtil::isBound), drops.toString());
            assertFalse(drops.stream().anyMatch(CursedBookUtil::isVanishing), drops.toString());
            assertEquals(2, drops.size(), drops.toString());
        } finally {
            game.close();
        }
    }
}
