// Stand-in for net.minecraftforge.fml.loading.FMLPaths: skeleton; members are added as the project uses them.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
