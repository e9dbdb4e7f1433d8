// Stand-in for net.minecraft.tags.BiomeTags: skeleton; members are added as the project uses them.
package net.minecraft.tags;

public class BiomeTags {
}
