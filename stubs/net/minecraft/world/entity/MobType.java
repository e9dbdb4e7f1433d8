// Stand-in for net.minecraft.world.entity.MobType: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public enum MobType {
}
