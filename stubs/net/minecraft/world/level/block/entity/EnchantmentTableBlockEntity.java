// Stand-in for Minecraft's EnchantmentTableBlockEntity: an enchanting table; the book animation is not computed.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnchantmentTableBlockEntity extends BlockEntity {
    public EnchantmentTableBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.ENCHANTING_TABLE, pos, state); }
    public int f_59961_;
    public float f_59962_, f_59963_, f_59964_, f_59965_, f_59966_, f_59967_, f_59968_, f_59969_, f_59970_;
    protected EnchantmentTableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    /** The book animation is visual only: just the tick counter advances. */
    public static void m_155503_(Level level, BlockPos pos, BlockState state, EnchantmentTableBlockEntity be) { be.f_59961_++; }
}
