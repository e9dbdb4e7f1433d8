// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a 3-slot furnace container with its burn and cook counters (saved); the tick burns down fuel time only, no smelting.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected NonNullList<ItemStack> f_58310_ = NonNullList.m_122780_(3, ItemStack.f_41583_);
    int litTime, litDuration, cookingProgress, cookingTotalTime;
    private final RecipeType<?> recipeType;
    protected final net.minecraft.world.inventory.ContainerData f_58311_ = new net.minecraft.world.inventory.ContainerData() {
        @Override public int m_6413_(int i) { return i == 0 ? litTime : i == 1 ? litDuration : i == 2 ? cookingProgress : i == 3 ? cookingTotalTime : 0; }
        @Override public void m_8050_(int i, int v) { if (i == 0) litTime = v; else if (i == 1) litDuration = v; else if (i == 2) cookingProgress = v; else if (i == 3) cookingTotalTime = v; }
        @Override public int m_6499_() { return 4; }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<?> recipeType) { super(type, pos, state); this.recipeType = recipeType; }

    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be) {
        if (be.litTime > 0) { be.litTime--; be.m_6596_(); }
    }
    protected boolean m_58425_() { return litTime > 0; }

    @Override public int m_6643_() { return f_58310_.size(); }
    @Override public boolean m_7983_() { for (ItemStack s : f_58310_) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return f_58310_.get(slot); }
    @Override public ItemStack m_7407_(int slot, int count) { return ContainerHelper.m_18969_(f_58310_, slot, count); }
    @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(f_58310_, slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { f_58310_.set(slot, stack); if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_()); }
    @Override public void m_6211_() { f_58310_.clear(); }
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        f_58310_ = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, f_58310_);
        litTime = tag.m_128451_("BurnTime"); cookingProgress = tag.m_128451_("CookTime"); cookingTotalTime = tag.m_128451_("CookTimeTotal");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("BurnTime", litTime); tag.m_128405_("CookTime", cookingProgress); tag.m_128405_("CookTimeTotal", cookingTotalTime);
        ContainerHelper.m_18973_(tag, f_58310_);
    }
}
