// Stand-in for Minecraft's BannerBlockEntity: a banner; its name is kept, patterns are not.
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

public class BannerBlockEntity extends BlockEntity {
    public BannerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BANNER, pos, state); }
    /**
     * This stub does not save the name to NBT or load it back; Minecraft stores it as CustomName.
     */
    @Nullable private Component name;
    public @Nullable Component m_7770_() { return name; }
    public void m_58638_(Component name) { this.name = name; }
}
