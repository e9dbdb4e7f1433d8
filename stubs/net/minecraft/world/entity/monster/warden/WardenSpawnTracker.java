// Stand-in for net.minecraft.world.entity.monster.warden.WardenSpawnTracker: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.monster.warden;

public class WardenSpawnTracker {
}
