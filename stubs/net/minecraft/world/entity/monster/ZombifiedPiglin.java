// Stand-in for net.minecraft.world.entity.monster.ZombifiedPiglin: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.monster;

public class ZombifiedPiglin {
}
