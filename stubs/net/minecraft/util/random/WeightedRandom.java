// Stand-in for net.minecraft.util.random.WeightedRandom: skeleton; members are added as the project uses them.
package net.minecraft.util.random;

public class WeightedRandom {
}
