// Stand-in for net.minecraft.tags.TagKey: skeleton; members are added as the project uses them.
package net.minecraft.tags;

public class TagKey<T> {
}
