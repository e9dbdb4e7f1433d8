// Stand-in for net.minecraft.world.level.levelgen.feature.EndPodiumFeature: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature;

public class EndPodiumFeature {
}
