// Stand-in for Minecraft's ChangeOverTimeBlock: a block that ages into its next form on random ticks.
package net.minecraft.world.level.block;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface ChangeOverTimeBlock<T extends Enum<T>> {
    Optional<BlockState> m_142123_(BlockState state);
    T m_142297_();

    default float m_142377_() { return 1.0F; }
    /** One random tick: with a small chance the block turns into its next form (neighbours are not weighed). */
    default void m_220947_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.m_188501_() < 0.05688889F) m_142123_(state).ifPresent(next -> level.m_46597_(pos, next));
    }
}
