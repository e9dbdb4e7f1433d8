// Stand-in for net.minecraft.world.entity.animal.IronGolem: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.animal;

public class IronGolem {
}
