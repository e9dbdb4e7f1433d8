// Stand-in for net.minecraft.advancements.Advancement: skeleton; members are added as the project uses them.
package net.minecraft.advancements;

public class Advancement {
}
