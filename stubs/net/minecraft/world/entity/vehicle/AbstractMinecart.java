// Stand-in for net.minecraft.world.entity.vehicle.AbstractMinecart: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.vehicle;

public class AbstractMinecart {
}
