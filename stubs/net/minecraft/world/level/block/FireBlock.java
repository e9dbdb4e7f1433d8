// Stand-in for Minecraft's FireBlock: fire (age) with its table of flammable blocks; it stands on a sturdy top face or beside a flammable block; no spreading or burning.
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

public class FireBlock extends BaseFireBlock {
    public static final IntegerProperty f_53408_ = BlockStateProperties.f_61410_;
    /**
     * Nothing fills these maps, as setFlammable is private and never called, so each lookup gives
     * 0 and fire survives only on a sturdy floor; Minecraft fills them at bootstrap for planks,
     * logs, wool, leaves and more.
     */
    private final it.unimi.dsi.fastutil.objects.Object2IntMap<Block> flameOdds = new it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<>(), burnOdds = new it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<>();

    private void setFlammable(Block block, int encouragement, int flammability) { flameOdds.put(block, encouragement); burnOdds.put(block, flammability); }
    public int getBurnOdds(BlockState state) { return burnOdds.getInt(state.m_60734_()); }
    public int getFlameOdds(BlockState state) { return flameOdds.getInt(state.m_60734_()); }
    public FireBlock(BlockBehaviour.Properties p) { super(p, 1.0F); m_49959_(m_49966_().m_61124_(f_53408_, 0)); }
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        if (level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) return true;
        for (Direction d : Direction.values()) if (getFlameOdds(level.m_8055_(pos.m_121945_(d))) > 0) return true;
        return false;
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_53408_); }
}
