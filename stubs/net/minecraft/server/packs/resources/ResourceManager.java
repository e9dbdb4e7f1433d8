// Stand-in for net.minecraft.server.packs.resources.ResourceManager: skeleton; members are added as the project uses them.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
