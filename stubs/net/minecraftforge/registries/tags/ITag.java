// Stand-in for net.minecraftforge.registries.tags.ITag: skeleton; members are added as the project uses them.
package net.minecraftforge.registries.tags;

public class ITag<T> {
}
