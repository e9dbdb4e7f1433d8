// Stand-in for net.minecraftforge.registries.ForgeRegistries: skeleton; members are added as the project uses them.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
