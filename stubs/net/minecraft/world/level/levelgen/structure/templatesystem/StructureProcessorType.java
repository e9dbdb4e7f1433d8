// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureProcessorType<T> {
}
