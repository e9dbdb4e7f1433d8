// Stand-in for Minecraft's HugeMushroomBlock: a mushroom block with one boolean per face.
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

public class HugeMushroomBlock extends Block {
    public static final BooleanProperty f_54127_ = BlockStateProperties.f_61368_, f_54128_ = BlockStateProperties.f_61369_, f_54129_ = BlockStateProperties.f_61370_, f_54130_ = BlockStateProperties.f_61371_, f_54131_ = BlockStateProperties.f_61366_, f_54132_ = BlockStateProperties.f_61367_;
    public HugeMushroomBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_54127_, true).m_61124_(f_54128_, true).m_61124_(f_54129_, true).m_61124_(f_54130_, true).m_61124_(f_54131_, true).m_61124_(f_54132_, true)); }
    /**
     * Every face starts true and this class never changes it; Minecraft's clears a face touching
     * the same block on placement and neighbour updates, and remaps faces when rotated or
     * mirrored.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_54127_, f_54128_, f_54129_, f_54130_, f_54131_, f_54132_); }
}
