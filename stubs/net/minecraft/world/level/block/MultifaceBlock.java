// Stand-in for Minecraft's MultifaceBlock: a block growing on any of its six faces (one boolean per face).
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

public abstract class MultifaceBlock extends Block {
    public MultifaceBlock(BlockBehaviour.Properties p) { super(p); BlockState s = m_49966_(); for (Direction d : Direction.values()) s = s.m_61124_(m_153933_(d), false); m_49959_(s); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); for (Direction d : Direction.values()) b.m_61104_(m_153933_(d)); }
    public static BooleanProperty m_153933_(Direction d) { return PipeBlock.f_55154_.get(d); }
    public static BooleanProperty getFaceProperty(Direction d) { return m_153933_(d); }
    /**
     * The state argument is ignored and the block at pos is read instead, testing the sturdiness
     * of its opposite face. Minecraft tests the given state's support and collision shapes.
     */
    public static boolean m_153829_(BlockGetter level, Direction dir, BlockPos pos, BlockState state) { return level.m_8055_(pos).m_60783_(level, pos, dir.m_122424_()); }
    public abstract MultifaceSpreader m_213612_();
}
