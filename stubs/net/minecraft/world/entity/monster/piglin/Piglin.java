// Stand-in for net.minecraft.world.entity.monster.piglin.Piglin: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.monster.piglin;

public class Piglin {
}
