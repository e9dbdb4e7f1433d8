// Stand-in for Minecraft's StructureCheckResult: whether a structure start is present at a chunk.
package net.minecraft.world.level.levelgen.structure;

public enum StructureCheckResult { START_PRESENT, START_NOT_PRESENT, CHUNK_LOAD_NEEDED }
