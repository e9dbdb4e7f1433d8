// Stand-in for net.minecraft.tags.DamageTypeTags: skeleton; members are added as the project uses them.
package net.minecraft.tags;

public class DamageTypeTags {
}
