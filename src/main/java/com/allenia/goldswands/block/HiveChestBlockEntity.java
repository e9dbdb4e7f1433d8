/*
 * Stores a 27-slot chest inventory with its own title, chest menu and open and close sounds. items
 * is the live list handed out and replaced through m_7086_ and m_6520_, and m_6643_ reports the
 * same 27 that sizes it. On save and load the superclass runs first, and items are written or read
 * only when m_59634_ or m_59631_ returns false for the tag.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HiveChestBlockEntity extends RandomizableContainerBlockEntity {

    /**
     * Must stay 27 long to match m_6643_ and the ChestMenu built over this container.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    public HiveChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HIVE_CHEST.get(), pos, state);
    }

    @Override protected NonNullList<ItemStack> m_7086_() { return items; }
    /**
     * Swaps the reference, so the list passed in becomes the live inventory.
     */
    @Override protected void m_6520_(NonNullList<ItemStack> items) { this.items = items; }
    @Override public int m_6643_() { return 27; }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.goldswands.hive_chest");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        return ChestMenu.m_39237_(id, inv, this);
    }

    @Override
    public void m_5856_(Player player) {
        // Skipped when player.m_5833_() is true or no level is attached, so no sound plays in
        // those cases.
        if (!player.m_5833_() && this.f_58857_ != null) {
            this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11698_, SoundSource.BLOCKS, 0.8F, 0.9F);
        }
    }

    @Override
    public void m_5785_(Player player) {
        if (!player.m_5833_() && this.f_58857_ != null) {
            // Uses the same conditions as the open sound, at volume 0.6 and pitch 1.0.
            this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11697_, SoundSource.BLOCKS, 0.6F, 1.0F);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!this.m_59634_(tag)) {
            // Written only when m_59634_(tag) returns false; otherwise the tag carries no item
            // list from this class.
            ContainerHelper.m_18973_(tag, this.items);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh list of empty stacks replaces the old one before reading, so slots absent from
        // the tag end up empty instead of keeping stale stacks; its size comes from m_6643_, so
        // 27.
        this.items = NonNullList.m_122780_(this.m_6643_(), ItemStack.f_41583_);
        if (!this.m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
    }
}
