// Stand-in for net.minecraft.resources.ResourceLocation: skeleton; members are added as the project uses them.
package net.minecraft.resources;

public class ResourceLocation {
}
