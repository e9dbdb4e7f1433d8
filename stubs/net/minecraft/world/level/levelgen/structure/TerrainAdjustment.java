// Stand-in for Minecraft's TerrainAdjustment: how terrain is fitted around a structure.
package net.minecraft.world.level.levelgen.structure;

public enum TerrainAdjustment { NONE, BURY, BEARD_THIN, BEARD_BOX }
