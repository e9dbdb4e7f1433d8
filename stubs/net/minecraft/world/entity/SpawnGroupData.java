// Stand-in for Minecraft's SpawnGroupData: marker for spawn data.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
