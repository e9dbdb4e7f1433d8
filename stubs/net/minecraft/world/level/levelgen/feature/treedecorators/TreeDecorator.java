// Stand-in for net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature.treedecorators;

public class TreeDecorator {
}
