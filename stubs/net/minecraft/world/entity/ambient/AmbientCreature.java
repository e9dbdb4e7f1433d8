// Stand-in for net.minecraft.world.entity.ambient.AmbientCreature: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ambient;

public class AmbientCreature {
}
