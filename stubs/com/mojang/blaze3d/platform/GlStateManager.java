// Stand-in for com.mojang.blaze3d.platform.GlStateManager: skeleton; members are added as the project uses them.
package com.mojang.blaze3d.platform;

public class GlStateManager {
}
