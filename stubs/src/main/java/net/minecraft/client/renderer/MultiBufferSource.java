// Stand-in for Minecraft's MultiBufferSource: hands out a (recording) vertex buffer per RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface MultiBufferSource {
    static BufferSource immediateWithBuffers(Map<RenderType, BufferBuilder> fixedBuffers, BufferBuilder builder) { return new BufferSource(builder, fixedBuffers); }

    VertexConsumer getBuffer(RenderType type);

    /**
     * Types with a fixed builder keep their own; the others share {@code builder}, whose batch is ended when another type
     * takes it over. With no shared builder (RenderBuffers' source) every type gets its own builder on first use.
     */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        protected Optional<RenderType> lastState = Optional.empty();
        protected final Set<BufferBuilder> startedBuffers = new HashSet<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = new LinkedHashMap<>(fixedBuffers);
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            BufferBuilder b = getBuilderRaw(type);
            if (!lastState.equals(Optional.of(type))) {
                lastState.filter(last -> !fixedBuffers.containsKey(last)).ifPresent(this::endBatch);
                if (startedBuffers.add(b)) b.begin(type.mode(), type.format());
                lastState = Optional.of(type);
            }
            return b;
        }

        private BufferBuilder getBuilderRaw(RenderType type) {
            BufferBuilder b = fixedBuffers.get(type);
            if (b != null) return b;
            return builder != null ? builder : fixedBuffers.computeIfAbsent(type, t -> new BufferBuilder(t.bufferSize()));
        }

        public void endBatch() {
            lastState.ifPresent(type -> { if (getBuilderRaw(type) == builder) endBatch(type); });
            for (RenderType type : List.copyOf(fixedBuffers.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder b = getBuilderRaw(type);
            boolean isLast = lastState.equals(Optional.of(type));
            if ((isLast || b != builder) && startedBuffers.remove(b)) {
                type.end(b);
                if (isLast) lastState = Optional.empty();
            }
        }
    }
}
