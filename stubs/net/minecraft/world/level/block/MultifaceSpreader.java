// Stand-in for Minecraft's MultifaceSpreader: spreads a multiface block; spreading is not simulated.
package net.minecraft.world.level.block;

public class MultifaceSpreader {
    private final MultifaceBlock block;

    public MultifaceSpreader(MultifaceBlock block) { this.block = block; }

    /** Spreading is not simulated: reports that nothing spread. */
    public long m_221619_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) { return 0L; }
}
