// Stand-in for net.minecraft.world.item.ArmorMaterial: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
