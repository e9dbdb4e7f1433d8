// Stand-in for net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature.stateproviders;

public class BlockStateProvider {
}
