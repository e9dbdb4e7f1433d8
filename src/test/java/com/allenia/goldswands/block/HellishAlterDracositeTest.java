/*
 * Builds a small stone layout, places the Hellish Altar at 0 0 2, and drops two dracosite. After
 * 80 ticks it counts the item entities in the block space above the altar.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Dracosite dropped onto the Hellish Altar comes to rest on it and becomes destruction energy. */
class HellishAlterDracositeTest {

    @Test
    void dracositeOnTheAltarBecomesDestructionEnergy() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-altar").toFile());
        try {
            game.play("give minecraft:stone 64");
            // Stone goes on all four sides of the altar's spot, and at 0 0 0, before the altar is
            // placed.
            for (String at : new String[] {"0 0 0", "0 0 1", "0 0 3", "-1 0 2", "1 0 2"}) game.play("useon " + at);
            game.play("give goldswands:hellishalter");
            game.play("slot 1");
            game.play("useon 0 0 2");
            game.play("give goldswands:dracosite 2");
            game.play("look 0 30");
            // Two separate drops of one item each, so two entities must be found.
            game.play("drop");
            game.play("drop");
            game.play("tick 80");
            List<ItemEntity> items = game.player.m_284548_().m_45976_(ItemEntity.class, new AABB(new BlockPos(0, 1, 2)));
            assertEquals(2, items.size());
            // Each entity must have turned into destruction energy; a leftover dracosite fails.
            for (ItemEntity item : items) assertEquals(ModItems.DESTRUCTION_ENERGY.get(), item.m_32055_().m_41720_());
        } finally {
            game.close();
        }
    }
}
