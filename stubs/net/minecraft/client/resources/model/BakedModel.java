// Stand-in for Minecraft's BakedModel: an opaque baked model (no quads are kept; nothing is drawn).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
