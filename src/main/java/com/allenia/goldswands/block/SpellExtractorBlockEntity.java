/*
 * Stores sixteen item stacks for a placed block, serves them through the Container methods and
 * opens a SpellExtractorMenu over itself. The tag overrides pass the list through ContainerHelper,
 * while the slot methods read and change it directly and call m_6596_ after most changes.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * 16-slot inventory: slot 0 is the input (tome),
 * slots 1-15 are output slots.
 */
public class SpellExtractorBlockEntity extends BlockEntity implements Container, MenuProvider {

    public static final int SLOT_COUNT = 16;
    /**
     * One input slot plus the output count gives the total: 1 + 15 = SLOT_COUNT of 16.
     */
    public static final int TOME_SLOT = 0;
    public static final int OUTPUT_SLOT_COUNT = 15;

    private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);

    public SpellExtractorBlockEntity(BlockPos pos, BlockState blockState) {
        super((BlockEntityType) ModBlockEntities.SPELL_EXTRACTOR.get(), pos, blockState);
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        // Rebuilding a fresh list before reading means slots absent from the tag end up as
        // ItemStack.f_41583_ rather than keeping earlier contents.
        items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }

    // --- Container interface ---

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // Stops at the first stack for which m_41619_ is false; the result is true only when every
        // slot passes.
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    @NotNull
    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @NotNull
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);
        // m_6596_ runs only when the helper returned a non-empty stack.
        if (!result.m_41619_()) {
            m_6596_();
        }
        return result;
    }

    @NotNull
    @Override
    public ItemStack m_8016_(int slot) {
        // Unlike m_7407_, this path does not call m_6596_.
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, @NotNull ItemStack stack) {
        items.set(slot, stack);
        // The stored object is clamped after being set, so if m_6893_ gives 64, a stack of 80 is
        // kept as 64.
        if (stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        m_6596_();
    }

    @Override
    public boolean m_6542_(@NotNull Player player) {
        // Refuses use when there is no level or another block entity now occupies this position.
        if (this.f_58857_ == null || this.f_58857_.m_7702_(this.f_58858_) != this) return false;
        // Measures from the block centre, offset 0.5 on each axis; 64.0 is 8 squared.
        return player.m_20275_(this.f_58858_.m_123341_() + 0.5,
                this.f_58858_.m_123342_() + 0.5, this.f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        items.clear();
    }

    // --- MenuProvider ---

    @Override
    public @NotNull Component m_5446_() {
        return Component.m_237115_("container.goldswands.spell_extractor");
    }

    @Override
    public @NotNull AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInventory, @NotNull Player player) {
        // Passes this block entity as the menu's container.
        return new SpellExtractorMenu(containerId, playerInventory, this);
    }
}
