// Stand-in for net.minecraft.world.inventory.ChestMenu: skeleton; members are added as the project uses them.
package net.minecraft.world.inventory;

public class ChestMenu {
}
