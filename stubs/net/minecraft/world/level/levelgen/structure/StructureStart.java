// Stand-in for net.minecraft.world.level.levelgen.structure.StructureStart: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
}
