// Stand-in for net.minecraftforge.registries.DeferredRegister: skeleton; members are added as the project uses them.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
