// Stand-in for net.minecraft.world.level.levelgen.presets.WorldPresets: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.presets;

public class WorldPresets {
}
