package com.allenia.goldswands.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.client.FlameImmunityClientData;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * Client to server: a click on the spell book slot puts the tome on the cursor into the slot.
 * Then the cast key sends a cast request, the server starts Flame Immunity and its state packet
 * fills the client holder the radial menu reads. A click with another stack on the cursor changes
 * nothing, and one with an empty cursor takes the book out.
 */
class NetworkTest {

    @Test
    void slotClickAndCastKeyReachTheServerAndTheStateComesBack() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-network").toFile());
        try {
            ServerPlayer player = game.player;
            ItemStack tome = new ItemStack(ModItems.FIRE_TOME.get());
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(FireTomeItem.FLAME_IMMUNITY_KEY));
            tome.m_41784_().m_128365_("LearnedSpells", learned);
            player.f_36096_.m_142503_(tome);

            ModNetwork.CHANNEL.sendToServer(new ClickSpellBookSlotPacket());
            game.tick(1);
            assertSame(ModItems.FIRE_TOME.get(), SpellBookSlot.get(player).m_41720_());
            assertTrue(player.f_36096_.m_142621_().m_41619_());

            int mana = ManaEvents.getMana(player);
            game.play("key key.goldswands.cast_spell");
            assertTrue(FlameImmunityClientData.active);
            assertEquals(player.getPersistentData().m_128469_("PlayerPersisted").m_128454_("GoldswandsFlameImmunityActiveEnd"),
                    FlameImmunityClientData.activeEnd);
            assertEquals(mana - 7, ManaEvents.getMana(player));

            // Any other stack on the cursor changes nothing; an empty cursor takes the book out.
            player.f_36096_.m_142503_(new ItemStack(Items.f_42398_));
            ModNetwork.CHANNEL.sendToServer(new ClickSpellBookSlotPacket());
            assertSame(ModItems.FIRE_TOME.get(), SpellBookSlot.get(player).m_41720_());
            assertSame(Items.f_42398_, player.f_36096_.m_142621_().m_41720_());
            player.f_36096_.m_142503_(ItemStack.f_41583_);
            ModNetwork.CHANNEL.sendToServer(new ClickSpellBookSlotPacket());
            assertTrue(SpellBookSlot.get(player).m_41619_());
            assertSame(ModItems.FIRE_TOME.get(), player.f_36096_.m_142621_().m_41720_());
        } finally {
            game.close();
        }
    }
}
