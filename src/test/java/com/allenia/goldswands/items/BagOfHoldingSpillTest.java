/*
 * Gives a bag whose NBT holds 200 cobblestone, drops it and destroys the dropped item entity. It
 * then checks that each cobblestone entity nearby holds at most 64, and that saving then reloading
 * each stack still adds up to 200.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A dropped Bag of Holding holding 200 cobblestone, destroyed, spills it as stacks of at most 64 that keep all 200 when saved. */
class BagOfHoldingSpillTest {

    @Test
    void destroyedBagSpillsWholeStacks() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-bag-spill").toFile());
        try {
            // Count stays at 1b while GoldswandsCount carries the real amount of 200, more than a
            // single stack can hold.
            game.play("give goldswands:bag_of_holding{Items:[{id:\"minecraft:cobblestone\",Count:1b,GoldswandsCount:200}]}");
            game.play("drop");
            List<ItemEntity> bags = game.player.m_284548_().m_45976_(ItemEntity.class, game.player.m_20191_().m_82400_(16));
            // Just after the drop, the bag must be the only item entity within reach.
            assertEquals(1, bags.size());
            ItemEntity bag = bags.get(0);
            // 10 damage is enough to destroy the dropped bag entity, and that is what makes it
            // spill.
            bag.m_6469_(game.player.m_284548_().m_269111_().m_269264_(), 10.0F);

            int saved = 0;
            for (ItemEntity e : game.player.m_284548_().m_45976_(ItemEntity.class, game.player.m_20191_().m_82400_(16))) {
                // Only the spilled cobblestone is counted; any other item entity nearby is
                // skipped.
                if (!e.m_32055_().m_150930_(Items.COBBLESTONE)) continue;
                assertTrue(e.m_32055_().m_41613_() <= 64, "a spilled stack of " + e.m_32055_().m_41613_());
                // An item entity saves its stack with the game's byte Count.
                saved += ItemStack.m_41712_(e.m_32055_().m_41739_(new CompoundTag())).m_41613_();
            }
            // 200 with no stack over 64 needs at least four stacks, such as 64, 64, 64 and 8.
            assertEquals(200, saved);
        } finally {
            game.close();
        }
    }
}
