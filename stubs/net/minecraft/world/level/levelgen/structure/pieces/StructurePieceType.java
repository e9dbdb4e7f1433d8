// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceType {
}
