// Stand-in for Minecraft's DefaultVertexFormat: the named formats as plain tokens; no GPU layout.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat();
}
