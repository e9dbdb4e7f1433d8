// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: skeleton; members are added as the project uses them.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
