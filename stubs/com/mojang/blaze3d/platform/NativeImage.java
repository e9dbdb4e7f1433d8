// Stand-in for com.mojang.blaze3d.platform.NativeImage: skeleton; members are added as the project uses them.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
