// Stand-in for net.minecraft.world.entity.raid.Raid: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.raid;

public class Raid {
}
