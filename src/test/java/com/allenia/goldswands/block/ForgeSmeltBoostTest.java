package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.FurnaceSpellFuel;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import org.junit.jupiter.api.Test;

/** A smelt shot fuels a forge and opens its boost window: the forge smelts about twice as fast while its fuel lasts. */
class ForgeSmeltBoostTest {

    @Test
    void smeltShotBoostsTheForge() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-forge").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            // A 200-tick smelting recipe, as a data pack would give.
            game.server.m_129894_().m_44024_(List.of(new SmeltingRecipe(new ResourceLocation("goldswands_test", "potato_to_stone"), "",
                    Ingredient.m_43929_(Items.f_42620_), new ItemStack(Items.f_41905_), 0.1F, 200)));
            BlockPos pos = new BlockPos(4, 64, 4);
            level.m_7731_(pos, ModBlocks.FORGE.get().m_49966_(), 3);
            AbstractFurnaceBlockEntity forge = (AbstractFurnaceBlockEntity) level.m_7702_(pos);
            forge.m_6836_(0, new ItemStack(Items.f_42620_, 8));

            assertTrue(FurnaceSpellFuel.smeltShot(level, pos));
            game.tick(110);

            // One item's fuel lasts 50 ticks in the double-speed forge: half a smelt unboosted, a whole one boosted.
            assertEquals(1, forge.m_8020_(2).m_41613_());
            assertEquals(7, forge.m_8020_(0).m_41613_());
        } finally {
            game.close();
        }
    }
}
