// Stand-in for net.minecraftforge.registries.RegistryObject: skeleton; members are added as the project uses them.
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
