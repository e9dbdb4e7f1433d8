// Stand-in for net.minecraft.world.entity.player.Abilities: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.player;

public class Abilities {
}
