// Stand-in for Minecraft's TheEndGatewayBlockEntity: an end gateway with its exit position; no teleporting here.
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

/**
 * Stores an exit position only; unlike the game's gateway, it ignores the exact flag and saves
 * nothing.
 */
public class TheEndGatewayBlockEntity extends BlockEntity {
    public TheEndGatewayBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.END_GATEWAY, pos, state); }
    @Nullable private BlockPos exitPortal;
    public void m_59955_(BlockPos pos, boolean exact) { this.exitPortal = pos; }
}
