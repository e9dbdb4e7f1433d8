// Stand-in for net.minecraft.stats.Stats: skeleton; members are added as the project uses them.
package net.minecraft.stats;

public class Stats {
}
