/*
 * Furnace block entity registered as ModBlockEntities.FORGE that reuses the standard furnace tick
 * and menu. tickTwice, called from ForgeBlock's ticker, runs the shared tick two times per call,
 * so everything that tick advances moves twice per game tick.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ForgeBlockEntity extends AbstractFurnaceBlockEntity {

    public ForgeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FORGE.get(), pos, state, RecipeType.f_44108_);
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.goldswands.forge");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        // Builds the furnace menu over this entity as the container, with f_58311_ as its data.
        return new FurnaceMenu(id, inv, this, this.f_58311_);
    }

    public static void tickTwice(Level level, BlockPos pos, BlockState state, ForgeBlockEntity forge) {
        AbstractFurnaceBlockEntity.m_155013_(level, pos, state, forge);
        // The second pass re-reads the block state at pos instead of reusing state, since the
        // first pass may have stored a new one.
        AbstractFurnaceBlockEntity.m_155013_(level, pos, level.m_8055_(pos), forge);
    }
}
