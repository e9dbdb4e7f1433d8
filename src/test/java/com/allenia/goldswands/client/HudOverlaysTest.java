/*
 * Two tests read the HUD as text through say(game, "hud"). The first checks the mana line, the
 * dimension line and the coin balance, which must be absent until the server economy is switched
 * on. The second fills a tome with four spells, holds the radial key through KeyMapping, moves the
 * mouse and lets go. It then reads back which spell the tome has selected.
 */
package com.allenia.goldswands.client;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The HUD drawn on request: the mana bar's text and, once the server economy is on, the coin
 * balance. The HUD is drawn every frame, so the radial spell menu follows the mouse while its key
 * is held and selects the spell under it on release.
 */
class HudOverlaysTest {

    @Test
    void hudShowsTheManaBarAndBalance() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hud-overlays").toFile());
        try {
            game.play("/setmana 40");
            String hud = say(game, "hud");
            // After /setmana 40 the bar reads current over maximum, both 40.
            assertTrue(hud.contains("[hud] 40/40"), hud);
            assertTrue(hud.contains("[hud] Dimension: minecraft:overworld"), hud);
            // No dollar sign may show while the economy is off.
            assertTrue(!hud.contains("$"), hud);

            game.play("/setServerEco true");
            // 12.5 given in dollars shows with two decimals as $12.50.
            game.play("/eco give Player 12.5");
            hud = say(game, "hud");
            assertTrue(hud.contains("[hud] $12.50"), hud);
        } finally {
            game.close();
        }
    }

    @Test
    void radialMenuFollowsTheMouseWhileDrawn() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hud-radial").toFile());
        try {
            ItemStack tome = new ItemStack(ModItems.FIRE_TOME.get());
            ListTag learned = new ListTag();
            // This order fixes each spell's index: 0 flame immunity, 1 fire bolt, 2 shrapnel, 3
            // lava skin.
            for (String key : new String[] {FireTomeItem.FLAME_IMMUNITY_KEY, FireTomeItem.FIRE_BOLT_KEY, FireTomeItem.SHRAPNEL_KEY, FireTomeItem.LAVA_SKIN_KEY}) {
                learned.add(StringTag.m_129297_(key));
            }
            tome.m_41784_().m_128365_("LearnedSpells", learned);
            SpellBookSlot.set(game.player, tome);
            // The key is pressed through its mapping rather than a start word, and one tick lets
            // the client notice it and open the menu.
            KeyMapping.m_90837_(ModKeyBindings.RADIAL_MENU.getKey(), true);
            game.tick(1);
            assertTrue(RadialMenuState.isOpen);
            // The mouse word moves the pointer, and the release below must then land on index 1,
            // fire bolt.
            game.play("mouse 50 0");
            KeyMapping.m_90837_(ModKeyBindings.RADIAL_MENU.getKey(), false);
            // Two ticks after the release give the selection time to reach the tome read below.
            game.tick(2);
            assertEquals(1, FireTomeItem.getSelectedSpellIndex(SpellBookSlot.get(game.player)));
        } finally {
            game.close();
        }
    }
}
