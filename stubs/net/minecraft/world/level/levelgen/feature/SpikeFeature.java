// Stand-in for net.minecraft.world.level.levelgen.feature.SpikeFeature: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature;

public class SpikeFeature {
    public static class EndSpike {
    }
}
