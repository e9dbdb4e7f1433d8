// Stand-in for Minecraft's OreConfiguration: the vein size and the target blocks, each replaced by a state (block-match rules only).
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record OreConfiguration(List<TargetBlockState> targets, int size) implements FeatureConfiguration {
    /** A block the vein replaces, and the state put in its place. */
    public record TargetBlockState(Block target, BlockState state) {}
}
