// Stand-in for net.minecraft.tags.ItemTags: skeleton; members are added as the project uses them.
package net.minecraft.tags;

public class ItemTags {
}
