// Stand-in for net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature.configurations;

public class TreeConfiguration {
}
