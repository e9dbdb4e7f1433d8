// Stand-in for Minecraft's ShaderInstance: an opaque shader token; no GPU program.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
