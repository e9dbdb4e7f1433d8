// Stand-in for Minecraft's BufferBuilder: accepts and discards vertices (no drawing); begin/end keep only the building flag.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode;

    /**
     * The format is ignored; Minecraft's builder keeps it to lay out each vertex.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
    }

    boolean m_85732_() {
        return building;
    }

    public RenderedBuffer m_231168_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode);
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { }
    @Override public void m_7404_(int r, int g, int b, int a) { }
    @Override public void m_141991_() { }

    /**
     * Holds only the mode; Minecraft's RenderedBuffer also carries the built vertex data.
     */
    public static class RenderedBuffer {
        private final VertexFormat.Mode mode;

        RenderedBuffer(VertexFormat.Mode mode) {
            this.mode = mode;
        }

        public VertexFormat.Mode mode() {
            return mode;
        }
    }
}
