// Stand-in for net.minecraftforge.common.MinecraftForge: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public class MinecraftForge {
}
