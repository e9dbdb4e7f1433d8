// Stand-in for com.mojang.blaze3d.vertex.VertexFormat: skeleton; members are added as the project uses them.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
    }
}
