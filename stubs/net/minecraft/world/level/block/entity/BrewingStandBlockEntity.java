// Stand-in for Minecraft's BrewingStandBlockEntity: three bottle slots, an ingredient and blaze powder fuel (saved); the tick brews for 400 ticks through Forge's BrewingRecipeRegistry, as the game's does; no sound, no hopper sides.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;

/**
 * Brews the three bottle slots with the ingredient over 400 ticks, refuelled from blaze powder,
 * and saves slots, brew time and fuel. Unlike the game's stand, it takes any item in any slot,
 * offers no hopper sides, and neither sets the block's bottle flags nor plays the brewing sound.
 */
public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private static final int INGREDIENT_SLOT = 3, FUEL_SLOT = 4;
    private static final int[] BOTTLE_SLOTS = {0, 1, 2};
    private NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);
    int brewTime, fuel;
    private Item ingredient;
    protected final ContainerData f_58971_ = new ContainerData() {
        @Override public int m_6413_(int i) { return i == 0 ? brewTime : i == 1 ? fuel : 0; }
        @Override public void m_8050_(int i, int v) { if (i == 0) brewTime = v; else if (i == 1) fuel = v; }
        @Override public int m_6499_() { return 2; }
    };

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BREWING_STAND, pos, state); }

    @Override protected Component m_6820_() { return Component.m_237115_("container.brewing"); }
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inventory) { return new BrewingStandMenu(id, inventory, this, f_58971_); }

    /** The game's brewing tick: refuels from blaze powder, starts a 400-tick brew when an ingredient can brew a bottle, and brews when the time runs out (a changed ingredient stops the brew). */
    public static void m_155285_(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity be) {
        ItemStack fuelStack = be.items.get(FUEL_SLOT);
        if (be.fuel <= 0 && fuelStack.m_150930_(Items.f_42593_)) {
            be.fuel = 20;
            fuelStack.m_41774_(1);
            be.m_6596_();
        }
        boolean brewable = be.isBrewable();
        ItemStack ingredientStack = be.items.get(INGREDIENT_SLOT);
        if (be.brewTime > 0) {
            be.brewTime--;
            if (be.brewTime == 0 && brewable) be.doBrew(level, pos);
            else if (!brewable || !ingredientStack.m_150930_(be.ingredient)) be.brewTime = 0;
            be.m_6596_();
        } else if (brewable && be.fuel > 0) {
            be.fuel--;
            be.brewTime = 400;
            be.ingredient = ingredientStack.m_41720_();
            be.m_6596_();
        }
    }

    private boolean isBrewable() { return BrewingRecipeRegistry.canBrew(items, items.get(INGREDIENT_SLOT), BOTTLE_SLOTS); }

    /** Turns the bottles into their outputs and uses one ingredient (its remainder stays or drops). */
    private void doBrew(Level level, BlockPos pos) {
        ItemStack ingredientStack = items.get(INGREDIENT_SLOT);
        // Forge's brewing events are not fired around this brew, unlike in the game's stand.
        BrewingRecipeRegistry.brewPotions(items, ingredientStack, BOTTLE_SLOTS);
        if (ingredientStack.hasCraftingRemainingItem()) {
            ItemStack rest = ingredientStack.getCraftingRemainingItem();
            ingredientStack.m_41774_(1);
            if (ingredientStack.m_41619_()) ingredientStack = rest;
            else net.minecraft.world.Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), rest);
        } else ingredientStack.m_41774_(1);
        items.set(INGREDIENT_SLOT, ingredientStack);
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int count) { return ContainerHelper.m_18969_(items, slot, count); }
    @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(items, slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < items.size()) items.set(slot, stack); }
    @Override public void m_6211_() { items.clear(); }
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        brewTime = tag.m_128448_("BrewTime");
        fuel = tag.m_128445_("Fuel");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128376_("BrewTime", (short) brewTime);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128344_("Fuel", (byte) fuel);
    }
}
