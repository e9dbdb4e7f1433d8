// Stand-in for net.minecraft.core.Vec3i: skeleton; members are added as the project uses them.
package net.minecraft.core;

public class Vec3i {
}
