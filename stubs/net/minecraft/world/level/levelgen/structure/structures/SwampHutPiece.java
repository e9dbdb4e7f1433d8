// Stand-in for net.minecraft.world.level.levelgen.structure.structures.SwampHutPiece: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure.structures;

public class SwampHutPiece {
}
