// Stand-in for net.minecraftforge.common.TierSortingRegistry: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public class TierSortingRegistry {
}
