// Stand-in for net.minecraftforge.fml.DistExecutor: skeleton; members are added as the project uses them.
package net.minecraftforge.fml;

public class DistExecutor {
}
