// Stand-in for Minecraft's CraftingTableBlock: a crafting table; using it opens the 3x3 crafting menu at its position.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Opens the crafting menu as the game does, but awards no interaction stat.
 */
public class CraftingTableBlock extends Block {
    public CraftingTableBlock(BlockBehaviour.Properties p) { super(p); }
    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.m_5776_()) return net.minecraft.world.InteractionResult.SUCCESS;
        player.m_5893_(state.m_60750_(level, pos));
        return net.minecraft.world.InteractionResult.CONSUME;
    }
    @Override public net.minecraft.world.MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        return new net.minecraft.world.SimpleMenuProvider((id, inv, player) -> new net.minecraft.world.inventory.CraftingMenu(id, inv,
                net.minecraft.world.inventory.ContainerLevelAccess.m_39289_(level, pos)), net.minecraft.network.chat.Component.m_237115_("container.crafting"));
    }
}
