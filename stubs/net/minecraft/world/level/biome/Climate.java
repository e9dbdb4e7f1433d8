// Stand-in for Minecraft's Climate: the climate sampler type biome sources receive (noise is not rebuilt: the sampler carries nothing).
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {}
}
