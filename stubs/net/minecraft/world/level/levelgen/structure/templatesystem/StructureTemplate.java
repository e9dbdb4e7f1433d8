// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
