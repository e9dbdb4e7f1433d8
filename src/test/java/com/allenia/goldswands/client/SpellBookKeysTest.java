package com.allenia.goldswands.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import org.junit.jupiter.api.Test;

/**
 * The spell book keys: holding the radial menu key opens the wheel for a book of two or more
 * spells, moving the mouse right picks the second of four segments and letting go selects it on
 * the server; a book of one spell opens no wheel. A cast press made while a delayed magic wand is
 * held is dropped, not kept for later.
 */
class SpellBookKeysTest {

    @Test
    void radialMenuSelectsTheSpellUnderTheMouseAndCastKeyYieldsToTheDelayedWand() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-spell-keys").toFile());
        try {
            ServerPlayer player = game.player;
            Minecraft mc = game.minecraft;
            SpellBookSlot.set(player, fireTome(FireTomeItem.FLAME_IMMUNITY_KEY));
            KeyMapping.m_90837_(ModKeyBindings.RADIAL_MENU.getKey(), true);
            game.tick(1);
            assertFalse(RadialMenuState.isOpen);
            KeyMapping.m_90837_(ModKeyBindings.RADIAL_MENU.getKey(), false);

            SpellBookSlot.set(player, fireTome(FireTomeItem.FLAME_IMMUNITY_KEY, FireTomeItem.FIRE_BOLT_KEY,
                    FireTomeItem.SHRAPNEL_KEY, FireTomeItem.LAVA_SKIN_KEY));
            KeyMapping.m_90837_(ModKeyBindings.RADIAL_MENU.getKey(), true);
            game.tick(1);
            assertTrue(RadialMenuState.isOpen);
            mc.f_91067_.m_91561_(0L, mc.f_91067_.m_91589_() + 50, mc.f_91067_.m_91594_());
            ((ForgeGui) mc.f_91065_).renderOverlays(new GuiGraphics(mc, mc.m_91269_().m_110104_()), 0f);
            KeyMapping.m_90837_(ModKeyBindings.RADIAL_MENU.getKey(), false);
            game.tick(2);
            assertFalse(RadialMenuState.isOpen);
            assertEquals(1, FireTomeItem.getSelectedSpellIndex(SpellBookSlot.get(player)));

            // Back to Flame Immunity, then a cast press with the delayed wand in the off hand.
            SpellBookSlot.set(player, fireTome(FireTomeItem.FLAME_IMMUNITY_KEY));
            player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.DELAYED_MAGIC_WAND.get()));
            game.tick(1);
            int mana = ManaEvents.getMana(player);
            game.play("key key.goldswands.cast_spell");
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            game.tick(2);
            assertEquals(mana, ManaEvents.getMana(player));
            assertFalse(FlameImmunityClientData.active);
        } finally {
            game.close();
        }
    }

    private static ItemStack fireTome(String... keys) {
        ItemStack tome = new ItemStack(ModItems.FIRE_TOME.get());
        ListTag learned = new ListTag();
        for (String key : keys) learned.add(StringTag.m_129297_(key));
        tome.m_41784_().m_128365_("LearnedSpells", learned);
        return tome;
    }
}
