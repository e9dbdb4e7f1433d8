/*
 * Drops an earth tome marked with the player's UUID under GoldswandsSpellBookSlotOwner half a
 * block from the player. It ticks until the item entity is gone and checks on every tick that no
 * earth tome appears in the inventory. At the end the tome slot must hold the earth tome, and the
 * slotted stack must fail m_41782_.
 */
package com.allenia.goldswands.spellbookslot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The owner walking over a tome marked with their name gets it straight into the tome slot, never into the inventory. */
class SpellBookPickupTest {

    @Test
    void ownersMarkedTomeOnTheGroundGoesIntoTheTomeSlot() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-tome-pickup").toFile());
        try {
            ServerPlayer player = game.player;
            ItemStack tome = new ItemStack(ModItems.EARTH_TOME.get());
            // The UUID stored under this key is what marks the tome as this player's.
            tome.m_41784_().m_128362_("GoldswandsSpellBookSlotOwner", player.m_20148_());
            ItemEntity lying = new ItemEntity(player.m_9236_(), player.m_20185_() + 0.5, player.m_20186_(), player.m_20189_(), tome);
            player.m_9236_().m_7967_(lying);

            // The loop stops after five ticks or as soon as the entity is removed. Checking inside
            // the loop catches a tome that passes through the inventory for even a single tick.
            for (int i = 0; i < 5 && !lying.m_213877_(); i++) {
                game.tick(1);
                assertFalse(inInventory(player), "the tome never passes through the inventory");
            }
            assertTrue(lying.m_213877_());
            assertSame(ModItems.EARTH_TOME.get(), SpellBookSlot.get(player).m_41720_());
            assertFalse(SpellBookSlot.get(player).m_41782_(), "the slotted copy carries no owner mark");
        } finally {
            game.close();
        }
    }

    /**
     * Walks every index the inventory reports and returns true at the first earth tome it finds.
     * Any other item is ignored.
     */
    private static boolean inInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) if (player.m_150109_().m_8020_(i).m_41720_() == ModItems.EARTH_TOME.get()) return true;
        return false;
    }
}
