// Stand-in for Minecraft's RenderStateShard: named pieces of render state. The shard fields and classes are public
// here, as the access widener / transformer of the real game makes them for the program.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, a shard here holds only its name; the game's shards also carry the actions
 * that set up and clear the GL state.
 */
public abstract class RenderStateShard {
    protected final String name;

    protected RenderStateShard(String name) { this.name = name; }

    @Override
    public String toString() { return name; }

    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    public static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard("rendertype_lines");
    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    public static final TransparencyStateShard GLINT_TRANSPARENCY = new TransparencyStateShard("glint_transparency");
    public static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color_write");
    public static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering");
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    public static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target");
    public static final OutputStateShard OUTLINE_TARGET = new OutputStateShard("outline_target");
    public static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target");

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) { super(name); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) { super(name); }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) { super(name); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name) { super(name); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) { super(name); }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) { super(name); }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) { super(name); }
    }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(OptionalDouble width) { super("line_width[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]"); }
    }

    public static class TextureStateShard extends RenderStateShard {
        /**
         * The blur and mipmap flags are ignored here; Minecraft's shard applies them as the
         * texture's filter when set up and also names them in toString.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super("texture[" + texture + "]"); }
    }
}
