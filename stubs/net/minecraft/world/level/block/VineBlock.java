// Stand-in for Minecraft's VineBlock: vines (one boolean per side and up).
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
 * Never spreads, checks support or picks faces on placement, unlike Minecraft's vine.
 */
public class VineBlock extends Block {
    public static BooleanProperty m_57883_(Direction d) { return PipeBlock.f_55154_.get(d); }
    public VineBlock(BlockBehaviour.Properties p) { super(p); BlockState s = m_49966_(); for (Direction d : Direction.values()) if (d != Direction.DOWN) s = s.m_61124_(m_57883_(d), false); m_49959_(s); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); for (Direction d : Direction.values()) if (d != Direction.DOWN) b.m_61104_(m_57883_(d)); }
}
