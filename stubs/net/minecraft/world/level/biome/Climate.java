// Stand-in for net.minecraft.world.level.biome.Climate: skeleton; members are added as the project uses them.
package net.minecraft.world.level.biome;

public class Climate {
}
