// Stand-in for net.minecraft.world.entity.SpawnPlacements: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public class SpawnPlacements {
}
