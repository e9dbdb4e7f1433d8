// Stand-in for net.minecraft.world.entity.Mob: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public class Mob {
}
