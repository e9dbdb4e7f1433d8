/*
 * Places a brewing stand two blocks from the player, opens it with an empty hand, and then drives
 * its menu through server-side clicks. The put helper carries a stack and clicks it into a slot:
 * the potion into slot 0, the ingredient into slot 3 and the fuel into slot 4. After 401 ticks,
 * slot 0 must hold Mana Potion III and the ingredient slot must be empty. Picking the result up
 * must grant the brewed_mana_potion_iii criterion.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A placed brewing stand brews Mana Potion II with glowstone dust into III through Forge's brewing registry; taking it out awards the mana alchemist advancement. */
class ManaPotionBrewingTest {

    @Test
    void brewingStandUpgradesManaPotionAndTakingItAwards() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-brewing").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos pos = player.m_20183_().m_122030_(2);
            String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            game.play("give minecraft:brewing_stand");
            game.play("useon " + at);
            // Empties the main hand so that the second useon opens the stand instead of placing
            // another one.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            game.play("useon " + at);
            AbstractContainerMenu menu = assertInstanceOf(BrewingStandMenu.class, player.f_36096_);

            put(menu, player, 0, new ItemStack(ModItems.MANA_POTION_II.get()));
            put(menu, player, 3, new ItemStack(Items.f_42525_));
            put(menu, player, 4, new ItemStack(Items.f_42593_));
            // One tick longer than the standard 400-tick brew, so the finished potion is in place
            // when slot 0 is read.
            game.tick(401);
            assertTrue(menu.m_38853_(0).m_7993_().m_150930_(ModItems.MANA_POTION_III.get()));
            assertTrue(menu.m_38853_(3).m_7993_().m_41619_());

            // Takes the potion out through the menu's click handling, so the slot's take path runs
            // before the criterion is checked.
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            assertTrue(menu.m_142621_().m_150930_(ModItems.MANA_POTION_III.get()));
            assertTrue(player.m_8960_().m_135998_(game.server.m_129889_()
                    .m_136041_(new ResourceLocation("goldswands", "mana_alchemist")), "brewed_mana_potion_iii"));
        } finally {
            game.close();
        }
    }

    /** Clicks a stack into a menu slot as the client's game mode does: carried, then placed. */
    private static void put(AbstractContainerMenu menu, ServerPlayer player, int slot, ItemStack stack) {
        // Sets the stack as the menu's carried item, as if it were on the cursor.
        menu.m_142503_(stack);
        // A button-0 pickup click then drops the whole carried stack into the slot.
        menu.m_150399_(slot, 0, ClickType.PICKUP, player);
    }
}
