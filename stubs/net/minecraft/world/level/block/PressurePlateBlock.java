// Stand-in for Minecraft's PressurePlateBlock: a pressure plate (powered); no redstone network.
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

public class PressurePlateBlock extends Block {
    public static final BooleanProperty f_55249_ = BlockStateProperties.f_61448_;
    public enum Sensitivity { EVERYTHING, MOBS }
    /**
     * The sensitivity and block set type are ignored, and powered never changes. Minecraft keeps
     * the sensitivity to choose which entities press the plate.
     */
    public PressurePlateBlock(Sensitivity sensitivity, BlockBehaviour.Properties p, BlockSetType type) { super(p); m_49959_(m_49966_().m_61124_(f_55249_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_55249_); }
}
