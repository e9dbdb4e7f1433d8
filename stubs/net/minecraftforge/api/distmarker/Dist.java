// Stand-in for net.minecraftforge.api.distmarker.Dist: skeleton; members are added as the project uses them.
package net.minecraftforge.api.distmarker;

public enum Dist {
}
