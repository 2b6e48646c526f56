// Stand-in for Minecraft's RenderType: a named vertex format + primitive mode + composite render state. Batches
// ended through it are "drawn" into RenderSystem.DRAWN. create(...) is public, as the real game's access wideners make it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_TEXTURE = new HashMap<>();
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 256, CompositeState.builder()
            .setShaderState(RENDERTYPE_LINES_SHADER).setLineState(new LineStateShard(OptionalDouble.empty())).setLayeringState(VIEW_OFFSET_Z_LAYERING)
            .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setOutputState(ITEM_ENTITY_TARGET).setCullState(NO_CULL).createCompositeState(false));
    private static final RenderType ARMOR_GLINT = glintType("armor_glint");
    private static final RenderType ARMOR_ENTITY_GLINT = glintType("armor_entity_glint");
    private static final RenderType GLINT_TRANSLUCENT = glintType("glint_translucent");
    private static final RenderType GLINT = glintType("glint");
    private static final RenderType GLINT_DIRECT = glintType("glint_direct");
    private static final RenderType ENTITY_GLINT = glintType("entity_glint");
    private static final RenderType ENTITY_GLINT_DIRECT = glintType("entity_glint_direct");

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    public final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    /**
     * The crumbling and sort-on-upload flags are ignored here, while Minecraft keeps both on the
     * render type it creates.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, state);
    }

    /**
     * Glint types here set only shader and transparency; Minecraft's also set the glint texture,
     * glint texturing, no culling, an equal depth test and color-only writes.
     */
    private static RenderType glintType(String name) {
        return create(name, DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 256, CompositeState.builder()
                .setShaderState(new ShaderStateShard("rendertype_" + name)).setTransparencyState(GLINT_TRANSPARENCY).createCompositeState(false));
    }

    /** Vanilla memoizes the textured types, so one texture always gives the same RenderType. */
    private static RenderType textured(String name, ResourceLocation texture, BiFunction<String, ResourceLocation, CompositeState> state) {
        return BY_TEXTURE.computeIfAbsent(name + "/" + texture, k -> create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, true, false, state.apply(name, texture)));
    }

    /**
     * Minecraft's entity states also set lightmap and overlay shards, which this stub has no
     * setters for.
     */
    private static CompositeState entityState(String name, ResourceLocation texture, TransparencyStateShard transparency, CullStateShard cull) {
        return CompositeState.builder().setShaderState(new ShaderStateShard("rendertype_" + name)).setTextureState(new TextureStateShard(texture, false, false))
                .setTransparencyState(transparency).setCullState(cull).createCompositeState(true);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return textured("entity_solid", texture, (n, t) -> entityState(n, t, NO_TRANSPARENCY, null));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture, (n, t) -> entityState(n, t, NO_TRANSPARENCY, NO_CULL));
    }

    public static RenderType lines() { return LINES; }
    public static RenderType armorGlint() { return ARMOR_GLINT; }
    public static RenderType armorEntityGlint() { return ARMOR_ENTITY_GLINT; }
    public static RenderType glintTranslucent() { return GLINT_TRANSLUCENT; }
    public static RenderType glint() { return GLINT; }
    public static RenderType glintDirect() { return GLINT_DIRECT; }
    public static RenderType entityGlint() { return ENTITY_GLINT; }
    public static RenderType entityGlintDirect() { return ENTITY_GLINT_DIRECT; }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public int bufferSize() { return bufferSize; }

    /** Draws the builder's batch: its vertices go to RenderSystem.DRAWN with the current GL state. */
    public void end(BufferBuilder builder) { RenderSystem.draw(this, builder.end()); }

    @Override
    public String toString() { return "RenderType[" + name + ":" + state + "]"; }

    /** The shards of a render type; unset ones (null) keep the default state. */
    public record CompositeState(RenderStateShard texture, RenderStateShard shader, RenderStateShard transparency, RenderStateShard cull,
                                 RenderStateShard depthTest, RenderStateShard writeMask, RenderStateShard layering, RenderStateShard output, RenderStateShard line, boolean outline) {
        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private RenderStateShard texture, shader, transparency, cull, depthTest, writeMask, layering, output, line;

            public CompositeStateBuilder setTextureState(TextureStateShard s) { texture = s; return this; }
            public CompositeStateBuilder setShaderState(ShaderStateShard s) { shader = s; return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { transparency = s; return this; }
            public CompositeStateBuilder setCullState(CullStateShard s) { cull = s; return this; }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) { depthTest = s; return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { writeMask = s; return this; }
            public CompositeStateBuilder setLayeringState(LayeringStateShard s) { layering = s; return this; }
            public CompositeStateBuilder setOutputState(OutputStateShard s) { output = s; return this; }
            public CompositeStateBuilder setLineState(LineStateShard s) { line = s; return this; }

            /**
             * Unlike Minecraft's builder, this one has no lightmap, overlay, texturing or color
             * logic setters, and the outline flag is a plain boolean rather than the game's
             * outline property.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(texture, shader, transparency, cull, depthTest, writeMask, layering, output, line, outline);
            }
        }
    }
}
