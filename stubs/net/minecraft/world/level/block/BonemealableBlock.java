// Stand-in for Minecraft's BonemealableBlock: a block bone meal can grow.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every method has a do-nothing default here, whereas Minecraft's interface leaves them abstract.
 */
public interface BonemealableBlock {
    default boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return false; }
    default boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return false; }
    default void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {}
}
