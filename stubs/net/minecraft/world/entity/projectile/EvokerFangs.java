// Stand-in for net.minecraft.world.entity.projectile.EvokerFangs: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.projectile;

public class EvokerFangs {
}
