// Stand-in for Minecraft's CandleCakeBlock: a cake with a candle (lit).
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
 * Using it does nothing here, while the game's candle cake is put out by an empty hand or eaten,
 * dropping its candle.
 */
public class CandleCakeBlock extends Block {
    public static final BooleanProperty f_152852_ = BlockStateProperties.f_61443_;
    /**
     * Stored but never read here.
     */
    private final Block candle;
    public CandleCakeBlock(Block candle, BlockBehaviour.Properties p) { super(p); this.candle = candle; m_49959_(m_49966_().m_61124_(f_152852_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_152852_); }
    public static boolean m_152910_(BlockState s) { return s.m_60734_() instanceof CandleCakeBlock && !s.m_61143_(f_152852_); }
}
