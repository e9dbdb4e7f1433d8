// Stand-in for Minecraft's SmokerBlockEntity: a furnace of its own recipe type (no smelting).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Opens no menu and does not halve fuel burn time, unlike the game's smoker.
 */
public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
    public SmokerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SMOKER, pos, state, RecipeType.simple(new net.minecraft.resources.ResourceLocation("smoking"))); }

    @Override protected Component m_6820_() { return Component.m_237115_("container.smoker"); }
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inventory) { return null; }
}
