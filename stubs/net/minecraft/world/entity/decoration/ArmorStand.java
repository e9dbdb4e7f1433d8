// Stand-in for net.minecraft.world.entity.decoration.ArmorStand: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
