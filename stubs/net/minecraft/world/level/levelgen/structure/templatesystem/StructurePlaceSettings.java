// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
