// Stand-in for Forge's IClientFluidTypeExtensions: a fluid type's client textures (recorded; nothing is rendered).
package net.minecraftforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions {
    default ResourceLocation getStillTexture() { return null; }

    default ResourceLocation getFlowingTexture() { return null; }
}
