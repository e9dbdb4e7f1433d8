// Stand-in for net.minecraft.resources.ResourceKey: skeleton; members are added as the project uses them.
package net.minecraft.resources;

public class ResourceKey<T> {
}
