// Stand-in for net.minecraft.world.entity.animal.Pig: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.animal;

public class Pig {
}
