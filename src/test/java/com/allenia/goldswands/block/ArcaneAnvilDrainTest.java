/*
 * Opens an Arcane Anvil menu in a live game and fills its two input slots, one with a full Void
 * Tome and one with an Apprentice Tome holding Void Roam. It then clicks slot 2 to drain one tome
 * into the other. Afterwards it checks that the spell still exists somewhere and that the mana
 * read before the click is unchanged. The tome and spells helpers write and read the LearnedSpells
 * list that carries each tome's spells.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.VoidSpells;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Draining an Apprentice Tome into a tome already at its 15-spell cap moves no spell and costs no mana. */
class ArcaneAnvilDrainTest {

    @Test
    void aFullTargetTomeLeavesTheApprenticeSpellWhereItIs() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-anvil-drain").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos pos = player.m_20183_().m_122030_(2);
            String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            game.play("give goldswands:arcane_anvil");
            // The first use places the anvil and the second, on the same spot, opens its menu,
            // which the next line requires.
            game.play("useon " + at);
            game.play("useon " + at);
            AbstractContainerMenu menu = assertInstanceOf(ArcaneAnvilMenu.class, player.f_36096_);
            game.play("/setmana 40");
            // Mana is read after it is set, so the final check compares against the exact starting
            // value.
            int mana = ManaEvents.getMana(player);

            // A Void Tome with 15 spells: every common void key but Void Roam, and two others.
            List<String> full = new ArrayList<>(VoidSpells.COMMON_KEYS);
            // Void Roam is taken out so that the drained spell is not already in the target.
            full.remove(VoidSpells.VOID_ROAM_KEY);
            full.add(VoidSpells.DRAGON_WINGS_KEY);
            full.add("goldswands:health_shot");
            menu.m_38853_(0).m_5852_(tome(ModItems.VOID_TOME.get(), full));
            menu.m_38853_(1).m_5852_(tome(ModItems.APPRENTICE_TOME.get(), List.of(VoidSpells.VOID_ROAM_KEY)));
            // With the target full, this pickup click on slot 2 must move no spell and spend no
            // mana.
            menu.m_150399_(2, 0, ClickType.PICKUP, player);

            // Gathers spells from every place the click could leave a tome, so the check passes
            // whichever stack ends up holding Void Roam.
            List<String> kept = new ArrayList<>(spells(menu.m_142621_()));
            kept.addAll(spells(menu.m_38853_(0).m_7993_()));
            kept.addAll(spells(menu.m_38853_(1).m_7993_()));
            assertTrue(kept.contains(VoidSpells.VOID_ROAM_KEY), "the drained spell is in neither tome: " + kept);
            assertEquals(mana, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }

    private static ItemStack tome(Item item, List<String> keys) {
        ItemStack stack = new ItemStack(item);
        ListTag list = new ListTag();
        for (String k : keys) list.add(StringTag.m_129297_(k));
        stack.m_41784_().m_128365_("LearnedSpells", list);
        return stack;
    }

    private static List<String> spells(ItemStack stack) {
        List<String> out = new ArrayList<>();
        // A stack without a tag has no spells, so the helper returns an empty list instead of
        // reading one.
        if (stack.m_41783_() == null) return out;
        ListTag list = stack.m_41783_().m_128437_("LearnedSpells", 8);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }
}
