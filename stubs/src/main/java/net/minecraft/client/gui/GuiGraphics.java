// Stand-in for Minecraft's GuiGraphics: instead of drawing, records every draw (text, item, fill, gradient, blit, tooltip)
// in `draws`, with positions transformed by the current pose (so they are screen positions).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector2ic;
import org.joml.Vector3f;

public class GuiGraphics {
    /** One draw. kind: text, item, fill, gradient (text = end colour), blit (text = texture), tooltip (text = lines). */
    public record Draw(String kind, String text, int x, int y, int width, int height, int color) {}

    public final List<Draw> draws = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    /**
     * The buffer source is ignored here; the game's GuiGraphics draws into it.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; }

    private void record(String kind, String text, int x, int y, int width, int height, int color) {
        Vector3f p = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        draws.add(new Draw(kind, text, Math.round(p.x), Math.round(p.y), width, height, color));
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    public PoseStack pose() { return pose; }

    /**
     * Only runs the drawing, whereas the game flushes pending draws before and after it.
     */
    public void drawManaged(Runnable drawing) { drawing.run(); }

    /** Draws are recorded as they are made, so there is nothing batched to end. */
    public void flush() {}

    public int drawString(Font font, @Nullable String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record("text", text, x, y, font.width(text), font.lineHeight, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        Integer styled = text.getStyle().getColor();
        return drawString(font, text.getString(), x, y, styled != null ? styled | color & 0xFF000000 : color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    public void fill(int x1, int y1, int x2, int y2, int color) { fill(x1, y1, x2, y2, 0, color); }

    /**
     * The z argument and the pose's z translation are dropped; only x and y reach the record,
     * though the game uses z for depth.
     */
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {
        record("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { fillGradient(x1, y1, x2, y2, 0, colorFrom, colorTo); }

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {
        record("gradient", Integer.toHexString(colorTo), x1, y1, x2 - x1, y2 - y1, colorFrom);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, 0, u, v, width, height, 256, 256);
    }

    public void blit(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height, int texWidth, int texHeight) {
        blit(texture, x, y, width, height, u, v, width, height, texWidth, texHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        blit(texture, x, y, width, height, u, v, width, height, texWidth, texHeight);
    }

    /**
     * Texture coordinates and texture size are ignored; the record keeps only the texture name and
     * the on-screen box, where the game draws that region of the texture.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
        record("blit", texture.toString(), x, y, width, height, -1);
    }

    public void renderItem(ItemStack stack, int x, int y) { renderItem(stack, x, y, 0); }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
        if (!stack.isEmpty()) record("item", stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()), x, y, 16, 16, -1);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y, null); }

    /** The count (or the given text) at the slot's bottom right, as the game draws it. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String text) {
        // Only the count or given text is drawn; the game's version also draws the durability bar
        // and the cooldown overlay.
        if (stack.isEmpty() || stack.getCount() == 1 && text == null) return;
        String s = text == null ? String.valueOf(stack.getCount()) : text;
        pose.pushPose();
        pose.translate(0, 0, 200);
        drawString(font, s, x + 19 - 2 - font.width(s), y + 6 + 3, 0xFFFFFF, true);
        pose.popPose();
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        renderTooltip(font, Screen.getTooltipFromItem(minecraft, stack), stack.getTooltipImage(), x, y);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        List<ClientTooltipComponent> components = new ArrayList<>();
        for (Component line : lines) components.add(new ClientTextTooltip(line));
        image.ifPresent(data -> components.add(Math.min(1, components.size()), ClientTooltipComponent.create(data)));
        renderTooltipInternal(font, components, x, y, DefaultTooltipPositioner.INSTANCE);
    }

    public void renderTooltip(Font font, Component line, int x, int y) { renderComponentTooltip(font, List.of(line), x, y); }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) { renderTooltip(font, lines, Optional.empty(), x, y); }

    // Its locals at the drawManaged call (w, h, width, height, position, left, top) are captured by mods' mixins.
    private void renderTooltipInternal(Font font, List<ClientTooltipComponent> components, int x, int y, ClientTooltipPositioner positioner) {
        if (components.isEmpty()) return;
        int w = 0;
        int h = components.size() == 1 ? -2 : 0;
        for (int i = 0; i < components.size(); i++) {
            w = Math.max(w, components.get(i).getWidth(font));
            h += components.get(i).getHeight();
        }
        int width = w;
        int height = h;
        Vector2ic position = positioner.positionTooltip(guiWidth(), guiHeight(), x, y, width, height);
        int left = position.x();
        int top = position.y();
        pose.pushPose();
        drawManaged(() -> TooltipRenderUtil.renderTooltipBackground(this, left, top, width, height, 400));
        pose.translate(0, 0, 400);
        StringBuilder text = new StringBuilder();
        for (ClientTooltipComponent c : components) if (c instanceof ClientTextTooltip t) text.append(text.isEmpty() ? "" : "\n").append(t.text().getString());
        record("tooltip", text.toString(), left, top, width, height, -1);
        int lineY = top;
        // Only renderImage is called per component; the game also calls each component's
        // renderText, which here is replaced by the single tooltip record above.
        for (int i = 0; i < components.size(); i++) {
            components.get(i).renderImage(font, left, lineY, this);
            lineY += components.get(i).getHeight() + (i == 0 ? 2 : 0);
        }
        pose.popPose();
    }
}
