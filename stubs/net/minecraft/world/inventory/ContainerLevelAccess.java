// Stand-in for net.minecraft.world.inventory.ContainerLevelAccess: skeleton; members are added as the project uses them.
package net.minecraft.world.inventory;

public class ContainerLevelAccess {
}
