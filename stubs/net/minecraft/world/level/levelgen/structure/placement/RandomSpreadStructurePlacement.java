// Stand-in for net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure.placement;

public class RandomSpreadStructurePlacement {
}
