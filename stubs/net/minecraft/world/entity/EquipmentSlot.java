// Stand-in for net.minecraft.world.entity.EquipmentSlot: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public enum EquipmentSlot {
}
