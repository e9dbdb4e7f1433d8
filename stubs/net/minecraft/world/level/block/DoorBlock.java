// Stand-in for Minecraft's DoorBlock: a door, its half kept in its state (placed as the lower half; no upper half is placed). Behaviour beyond the block itself is not simulated.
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

public class DoorBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    public DoorBlock(BlockBehaviour.Properties p, BlockSetType type) { super(p); m_49959_(m_49966_().m_61124_(HALF, DoubleBlockHalf.LOWER)); }
    /**
     * Registers only HALF and ignores the BlockSetType; Minecraft's door also has FACING, OPEN,
     * HINGE and POWERED, and takes its sounds from that type.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(HALF); }
}
