// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
