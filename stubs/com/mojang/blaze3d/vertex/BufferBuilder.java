// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder: skeleton; members are added as the project uses them.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
