// Stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: skeleton; members are added as the project uses them.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
