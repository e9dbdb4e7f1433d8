// Stand-in for net.minecraft.world.entity.NeutralMob: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public interface NeutralMob {
}
