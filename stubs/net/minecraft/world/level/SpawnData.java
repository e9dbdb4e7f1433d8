// Stand-in for net.minecraft.world.level.SpawnData: skeleton; members are added as the project uses them.
package net.minecraft.world.level;

public class SpawnData {
}
