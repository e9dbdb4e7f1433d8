// Stand-in for Minecraft's StructurePieceType: reads a structure piece back from NBT.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public interface StructurePieceType {
    StructurePiece m_210074_(StructurePieceSerializationContext ctx, CompoundTag tag);

    interface ContextlessType extends StructurePieceType {
        StructurePiece m_210071_(CompoundTag tag);
        @Override default StructurePiece m_210074_(StructurePieceSerializationContext ctx, CompoundTag tag) { return m_210071_(tag); }
    }
}
