// Stand-in for net.minecraft.world.inventory.Slot: skeleton; members are added as the project uses them.
package net.minecraft.world.inventory;

public enum Slot {
}
