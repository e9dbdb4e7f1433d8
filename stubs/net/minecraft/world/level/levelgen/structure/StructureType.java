// Stand-in for net.minecraft.world.level.levelgen.structure.StructureType: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure;

public class StructureType<T> {
}
