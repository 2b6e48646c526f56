/*
 * Holds one render type built at class load: a lines layer with position, colour and normal
 * vertices, drawn with the lines shader into the outline target. The empty OptionalDouble leaves
 * the line width unset, so the default is used.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Render types of the Forge client. LevelRenderMixin draws each preview cube with
 * ARM_PREVIEW_LINES and then again with the regular line layer.
 */
@OnlyIn(Dist.CLIENT)
public final class FTechRenderTypes {
    /**
     * With LINES mode and POSITION_COLOR_NORMAL, each segment is two vertices carrying a normal,
     * which the lines shader reads to draw the line.
     */
    public static final RenderType ARM_PREVIEW_LINES = RenderType.m_173215_(
            "f_tech_equipment_arm_preview_lines",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            1536,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.RENDERTYPE_LINES_SHADER)
                    .m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
                    .m_110669_(RenderStateShard.f_110117_)
                    .m_110685_(RenderStateShard.f_110139_)
                    .m_110663_(RenderStateShard.f_110111_)
                    .m_110675_(RenderStateShard.OUTLINE_TARGET)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110691_(false)
    );
}
