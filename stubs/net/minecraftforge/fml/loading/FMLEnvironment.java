// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment: skeleton; members are added as the project uses them.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
