// Stand-in for Minecraft's BlastFurnaceBlockEntity: a furnace of its own recipe type (no smelting).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    /**
     * Minecraft halves fuel burn time for a blast furnace; this stub does not.
     */
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BLAST_FURNACE, pos, state, RecipeType.simple(new net.minecraft.resources.ResourceLocation("blasting"))); }

    @Override protected Component m_6820_() { return Component.m_237115_("container.blast_furnace"); }
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inventory) { return null; }
}
