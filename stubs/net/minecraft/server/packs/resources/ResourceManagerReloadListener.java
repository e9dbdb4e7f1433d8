// Stand-in for Minecraft's ResourceManagerReloadListener: something that reloads from a resource manager.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void m_6213_(ResourceManager manager);
}
