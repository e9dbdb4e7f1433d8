// Stand-in for Minecraft's LevelSimulatedReader: reads block states by test during world generation.
package net.minecraft.world.level;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelSimulatedReader {
    boolean m_7433_(BlockPos pos, Predicate<BlockState> test);
}
