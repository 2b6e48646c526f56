// Stand-in for Minecraft's RenderSystem: keeps the GL state the program sets (depth test, blend, shader colour)
// and records every batch drawn (render type, vertices, state at draw time) in DRAWN, the stand-in's "screen".
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.RenderType;

public class RenderSystem {
    public record Draw(RenderType type, List<BufferBuilder.Vertex> vertices, boolean depthTest, boolean blend, float[] shaderColor) {}

    public static final List<Draw> DRAWN = new ArrayList<>();
    public static boolean depthTest, blend;
    private static final float[] shaderColor = {1, 1, 1, 1};

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static void draw(RenderType type, List<BufferBuilder.Vertex> vertices) {
        if (!vertices.isEmpty()) DRAWN.add(new Draw(type, vertices, depthTest, blend, shaderColor.clone()));
    }
}
