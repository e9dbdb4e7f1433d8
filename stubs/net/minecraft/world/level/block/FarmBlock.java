// Stand-in for Minecraft's FarmBlock: farmland (moisture 0-7); trampled to dirt by a fall (Forge's FarmlandTrampleEvent); no drying out.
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

public class FarmBlock extends Block {
    public static final IntegerProperty f_53243_ = BlockStateProperties.f_61423_;
    public FarmBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_53243_, 0)); }
    /** Landing on farmland: a living entity (a mob only if mobGriefing allows) falling more than half a block, with the chance fall - 0.5 and a box over 0.512, tramples it to dirt unless Forge's FarmlandTrampleEvent is canceled. */
    @Override public void m_142072_(Level level, BlockState state, BlockPos pos, net.minecraft.world.entity.Entity entity, float fallDistance) {
        if (!level.f_46443_ && canTrample(level, entity, fallDistance)) {
            var event = new net.minecraftforge.event.level.BlockEvent.FarmlandTrampleEvent(level, pos, Blocks.f_50493_.m_49966_(), fallDistance, entity);
            if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) level.m_46597_(pos, Blocks.f_50493_.m_49966_());
        }
        super.m_142072_(level, state, pos, entity, fallDistance);
    }
    private static boolean canTrample(Level level, net.minecraft.world.entity.Entity entity, float fallDistance) {
        return level.f_46441_.m_188501_() < fallDistance - 0.5F && entity instanceof net.minecraft.world.entity.LivingEntity
                && (entity instanceof Player || net.minecraftforge.event.ForgeEventFactory.getMobGriefingEvent(level, entity))
                && entity.m_20205_() * entity.m_20205_() * entity.m_20206_() > 0.512F;
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_53243_); }
}
