// Stand-in for Minecraft's DragonEggBlock: the dragon egg, which teleports to a free spot nearby when used or hit (no falling).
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

public class DragonEggBlock extends Block {
    public DragonEggBlock(BlockBehaviour.Properties p) { super(p); }
    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        teleport(state, level, pos);
        return net.minecraft.world.InteractionResult.m_19078_(level.m_5776_());
    }
    @Override public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) { teleport(state, level, pos); }
    /** Moves the egg to a random free spot nearby (up to 1000 tries within 15 blocks across and 7 up or down). */
    private void teleport(BlockState state, Level level, BlockPos pos) {
        // Returns at once on the client; Minecraft runs the search there too and draws portal
        // particles along the jump instead of moving the block.
        if (level.m_5776_()) return;
        for (int i = 0; i < 1000; i++) {
            BlockPos to = pos.m_7918_(level.f_46441_.m_188503_(16) - level.f_46441_.m_188503_(16), level.f_46441_.m_188503_(8) - level.f_46441_.m_188503_(8), level.f_46441_.m_188503_(16) - level.f_46441_.m_188503_(16));
            // Limits the target by build height, where Minecraft checks the world border.
            if (level.m_8055_(to).m_60795_() && !level.m_151570_(to)) {
                level.m_7731_(to, state, 2);
                level.m_7471_(pos, false);
                return;
            }
        }
    }
}
