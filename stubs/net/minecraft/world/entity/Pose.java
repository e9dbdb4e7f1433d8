// Stand-in for net.minecraft.world.entity.Pose: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public enum Pose {
}
