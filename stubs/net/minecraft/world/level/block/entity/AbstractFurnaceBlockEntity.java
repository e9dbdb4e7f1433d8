// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a 3-slot furnace container with its burn and cook counters (saved); the tick burns fuel and smelts by the first matching recipe of its type, as the game's; no recipe experience; the game's burn times of coal, wood (planks and logs that burn, by tag) and sticks are the fuels without a burn time of their own.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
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

    /** The game's furnace tick: burns fuel, cooks the input by the first matching recipe of the furnace's type, and lights or dims the block. */
    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be) {
        boolean wasLit = be.m_58425_(), changed = false;
        if (be.m_58425_()) be.litTime--;
        ItemStack fuel = be.f_58310_.get(1);
        boolean hasInput = !be.f_58310_.get(0).m_41619_();
        if (be.m_58425_() || !fuel.m_41619_() && hasInput) {
            Recipe<?> recipe = hasInput ? be.recipeFor(level) : null;
            if (!be.m_58425_() && be.canBurn(level, recipe)) {
                be.litTime = be.litDuration = be.burnDuration(fuel);
                if (be.m_58425_()) {
                    changed = true;
                    if (fuel.hasCraftingRemainingItem()) be.f_58310_.set(1, fuel.getCraftingRemainingItem());
                    else { fuel.m_41774_(1); if (fuel.m_41619_()) be.f_58310_.set(1, ItemStack.f_41583_); }
                }
            }
            if (be.m_58425_() && be.canBurn(level, recipe)) {
                if (++be.cookingProgress >= be.cookingTotalTime) {
                    be.cookingProgress = 0;
                    be.cookingTotalTime = be.totalCookTime(level);
                    be.burn(level, recipe);
                    changed = true;
                }
            } else be.cookingProgress = 0;
        } else if (!be.m_58425_() && be.cookingProgress > 0) {
            be.cookingProgress = Math.max(0, Math.min(be.cookingProgress - 2, be.cookingTotalTime));
        }
        if (wasLit != be.m_58425_() && state.m_61138_(AbstractFurnaceBlock.f_48684_)) {
            changed = true;
            level.m_7731_(pos, state.m_61124_(AbstractFurnaceBlock.f_48684_, be.m_58425_()), 3);
        }
        if (changed) be.m_6596_();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable private Recipe<?> recipeFor(Level level) {
        RecipeManager recipes = level.m_7465_();
        return recipes == null ? null : (Recipe<?>) recipes.m_44015_((RecipeType) recipeType, this, level).orElse(null);
    }
    /**
     * Only a smelting recipe gives its own cook time here, so blasting and smoking recipes always
     * take 200 ticks in this stub. Minecraft takes the time from any cooking recipe.
     */
    private int totalCookTime(Level level) { return recipeFor(level) instanceof SmeltingRecipe r ? r.m_43753_() : 200; }
    /** The item's own burn time; without one, the game's: coal 1600 ticks, planks and logs 300, a stick 100 (the rest of the game's fuel table is not kept). */
    private int burnDuration(ItemStack fuel) {
        if (fuel.m_41619_()) return 0;
        int own = fuel.m_41720_().getBurnTime(fuel, recipeType);
        if (own >= 0) return own;
        if (fuel.m_150930_(Items.f_42413_)) return 1600;
        if (fuel.m_204117_(wood("planks")) || fuel.m_204117_(wood("logs_that_burn"))) return 300;
        return fuel.m_150930_(Items.f_42398_) ? 100 : 0;
    }
    private static net.minecraft.tags.TagKey<net.minecraft.world.item.Item> wood(String tag) {
        return net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256913_, new net.minecraft.resources.ResourceLocation("minecraft", tag));
    }
    private boolean canBurn(Level level, @Nullable Recipe<?> recipe) {
        if (f_58310_.get(0).m_41619_() || recipe == null) return false;
        ItemStack result = recipe.m_8043_(level.m_9598_());
        if (result.m_41619_()) return false;
        ItemStack out = f_58310_.get(2);
        if (out.m_41619_()) return true;
        if (!ItemStack.m_150942_(out, result)) return false;
        return out.m_41613_() + result.m_41613_() <= Math.min(m_6893_(), out.m_41741_());
    }
    private void burn(Level level, @Nullable Recipe<?> recipe) {
        if (!canBurn(level, recipe)) return;
        ItemStack result = recipe.m_8043_(level.m_9598_()), out = f_58310_.get(2);
        if (out.m_41619_()) f_58310_.set(2, result.m_41777_());
        else out.m_41769_(result.m_41613_());
        // This stub has no wet sponge case. Minecraft turns a bucket in the fuel slot into a water
        // bucket when a wet sponge is smelted.
        f_58310_.get(0).m_41774_(1);
    }
    protected boolean m_58425_() { return litTime > 0; }

    @Override public int m_6643_() { return f_58310_.size(); }
    @Override public boolean m_7983_() { for (ItemStack s : f_58310_) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return f_58310_.get(slot); }
    @Override public ItemStack m_7407_(int slot, int count) { return ContainerHelper.m_18969_(f_58310_, slot, count); }
    @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(f_58310_, slot); }
    @Override public void m_6836_(int slot, ItemStack stack) {
        boolean same = !stack.m_41619_() && ItemStack.m_150942_(stack, f_58310_.get(slot));
        f_58310_.set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        if (slot == 0 && !same && f_58857_ != null) { cookingTotalTime = totalCookTime(f_58857_); cookingProgress = 0; m_6596_(); }
    }
    @Override public void m_6211_() { f_58310_.clear(); }
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        f_58310_ = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, f_58310_);
        // The burn duration is not restored here and keeps its prior value, which is 0 on a new
        // entity. Minecraft recomputes it from the fuel slot on load.
        litTime = tag.m_128451_("BurnTime"); cookingProgress = tag.m_128451_("CookTime"); cookingTotalTime = tag.m_128451_("CookTimeTotal");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("BurnTime", litTime); tag.m_128405_("CookTime", cookingProgress); tag.m_128405_("CookTimeTotal", cookingTotalTime);
        ContainerHelper.m_18973_(tag, f_58310_);
    }
}
