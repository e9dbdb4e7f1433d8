// Stand-in for Minecraft's SignBlock: a sign block of a wood type.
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
 * Stores the wood type and creates a sign block entity, but has no shape, no text editing on use
 * and no water updates, unlike Minecraft's sign.
 */
public abstract class SignBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final BooleanProperty f_56268_ = BlockStateProperties.f_61362_;
    private final WoodType type;
    protected SignBlock(BlockBehaviour.Properties p, WoodType type) { super(p); this.type = type; }
    @Override public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) { return new net.minecraft.world.level.block.entity.SignBlockEntity(pos, state); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
}
