// Stand-in for net.minecraft.world.item.armortrim.ArmorTrim: skeleton; members are added as the project uses them.
package net.minecraft.world.item.armortrim;

public class ArmorTrim {
}
