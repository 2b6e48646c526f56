// Stand-in for Minecraft's RenderBuffers: the client's main buffer source (one recording buffer per render type).
package net.minecraft.client.renderer;

import java.util.Map;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(null, Map.of());

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
