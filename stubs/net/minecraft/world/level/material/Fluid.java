// Stand-in for net.minecraft.world.level.material.Fluid: skeleton; members are added as the project uses them.
package net.minecraft.world.level.material;

public class Fluid {
}
