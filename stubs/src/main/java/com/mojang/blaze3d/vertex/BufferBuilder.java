// Stand-in for Minecraft's BufferBuilder: records the vertices written to it (instead of filling a GPU buffer).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int r, int g, int b, int a, float u, float v, int overlay, int light, float nx, float ny, float nz) {}

    /** Native memory taken by builders so far: the real builder allocates capacity * 6 bytes off-heap, which garbage collection does not return. */
    public static long nativeBytes;

    public final List<Vertex> vertices = new ArrayList<>();
    private boolean building;
    private float x, y, z, u, v, nx, ny, nz;
    private int r = 255, g = 255, b = 255, a = 255, overlay, light;

    public BufferBuilder(int capacity) { nativeBytes += capacity * 6L; }

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        vertices.clear();
    }

    public boolean building() { return building; }

    /** Finishes the batch: returns the recorded vertices and empties the builder. */
    public List<Vertex> end() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        List<Vertex> out = List.copyOf(vertices);
        vertices.clear();
        return out;
    }

    @Override public VertexConsumer vertex(double x, double y, double z) { this.x = (float) x; this.y = (float) y; this.z = (float) z; return this; }
    @Override public VertexConsumer color(int r, int g, int b, int a) { this.r = r; this.g = g; this.b = b; this.a = a; return this; }
    @Override public VertexConsumer uv(float u, float v) { this.u = u; this.v = v; return this; }
    @Override public VertexConsumer overlayCoords(int u, int v) { overlay = u | v << 16; return this; }
    @Override public VertexConsumer uv2(int u, int v) { light = u | v << 16; return this; }
    @Override public VertexConsumer normal(float x, float y, float z) { nx = x; ny = y; nz = z; return this; }

    @Override
    public void endVertex() { vertices.add(new Vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz)); }
}
