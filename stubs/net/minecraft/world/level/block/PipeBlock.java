// Stand-in for Minecraft's PipeBlock: a block with one boolean per direction (the shared face properties).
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

public class PipeBlock extends Block {
    public static final java.util.Map<Direction, BooleanProperty> f_55154_ = java.util.Map.of(Direction.NORTH, BlockStateProperties.f_61368_, Direction.EAST, BlockStateProperties.f_61369_, Direction.SOUTH, BlockStateProperties.f_61370_, Direction.WEST, BlockStateProperties.f_61371_, Direction.UP, BlockStateProperties.f_61366_, Direction.DOWN, BlockStateProperties.f_61367_);
    /**
     * The size argument is ignored and no per-direction shapes are built from it, unlike
     * Minecraft's PipeBlock.
     */
    public PipeBlock(float size, BlockBehaviour.Properties p) { super(p); }
}
