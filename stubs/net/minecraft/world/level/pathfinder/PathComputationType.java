// Stand-in for Minecraft's PathComputationType: land, water or air paths.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
