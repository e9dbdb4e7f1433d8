// Stand-in for net.minecraft.world.phys.Vec3: skeleton; members are added as the project uses them.
package net.minecraft.world.phys;

public class Vec3 {
}
