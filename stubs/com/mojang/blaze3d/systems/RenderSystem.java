// Stand-in for com.mojang.blaze3d.systems.RenderSystem: skeleton; members are added as the project uses them.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
