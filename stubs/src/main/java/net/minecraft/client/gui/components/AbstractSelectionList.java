// Stand-in for Minecraft's AbstractSelectionList: a vertical scrolling list of fixed-height entries between y0 and y1;
// entries are drawn at their scrolled row positions, clicks go to the entry under the mouse, dragging the scrollbar or
// the mouse wheel scrolls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.util.Mth;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    protected int width;
    protected int height;
    protected int y0;
    protected int y1;
    protected int x1;
    protected int x0;
    protected int headerHeight;
    private double scrollAmount;
    private boolean scrolling;
    @Nullable private E hovered;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.x0 = 0;
        this.x1 = width;
    }

    public void setRenderHeader(boolean renderHeader, int headerHeight) { this.headerHeight = renderHeader ? headerHeight : 0; }

    /**
     * Ignores the flag; in the game it controls whether the list draws its background.
     */
    public void setRenderBackground(boolean renderBackground) {}

    /**
     * Ignores the flag; in the game it controls the top and bottom shading.
     */
    public void setRenderTopAndBottom(boolean renderTopAndBottom) {}

    public int getRowWidth() { return 220; }

    @Override
    public final List<E> children() { return children; }

    protected E getEntry(int index) { return children.get(index); }

    protected int addEntry(E entry) {
        children.add(entry);
        entry.list = this;
        return children.size() - 1;
    }

    protected int getItemCount() { return children.size(); }

    @Nullable
    protected final E getEntryAtPosition(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int center = x0 + width / 2;
        int offset = Mth.floor(mouseY - y0) - headerHeight + (int) getScrollAmount() - 4;
        int row = offset / itemHeight;
        return mouseX < getScrollbarPosition() && mouseX >= center - half && mouseX <= center + half && row >= 0 && offset >= 0
            && row < getItemCount() ? children.get(row) : null;
    }

    public void setLeftPos(int x) {
        x0 = x;
        x1 = x + width;
    }

    protected int getMaxPosition() { return getItemCount() * itemHeight + headerHeight; }

    protected void renderBackground(GuiGraphics guiGraphics) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g);
        hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        int rowLeft = getRowLeft();
        for (int i = 0; i < getItemCount(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight < y0 || top > y1) continue;
            E entry = getEntry(i);
            entry.render(g, i, top, rowLeft, getRowWidth(), itemHeight - 4, mouseX, mouseY, Objects.equals(hovered, entry), partialTick);
        }
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            int bar = getScrollbarPosition();
            int span = y1 - y0;
            int thumb = Mth.clamp(span * span / getMaxPosition(), 32, span - 8);
            int thumbTop = Math.max(y0, (int) getScrollAmount() * (span - thumb) / maxScroll + y0);
            g.fill(bar, y0, bar + 6, y1, 0xFF000000);
            g.fill(bar, thumbTop, bar + 6, thumbTop + thumb, 0xFF808080);
        }
    }

    public int getRowLeft() { return x0 + width / 2 - getRowWidth() / 2 + 2; }

    protected int getRowTop(int index) { return y0 + 4 - (int) getScrollAmount() + index * itemHeight + headerHeight; }

    public double getScrollAmount() { return scrollAmount; }

    public void setScrollAmount(double amount) { scrollAmount = Mth.clamp(amount, 0.0, getMaxScroll()); }

    public int getMaxScroll() { return Math.max(0, getMaxPosition() - (y1 - y0 - 4)); }

    protected void updateScrollingState(double mouseX, double mouseY, int button) {
        scrolling = button == 0 && mouseX >= getScrollbarPosition() && mouseX < getScrollbarPosition() + 6;
    }

    protected int getScrollbarPosition() { return width / 2 + 124; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        updateScrollingState(mouseX, mouseY, button);
        if (!isMouseOver(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            GuiEventListener focused = getFocused();
            if (focused != entry && focused instanceof ContainerEventHandler handler) handler.setFocused(null);
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return scrolling;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (getFocused() != null) getFocused().mouseReleased(mouseX, mouseY, button);
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        if (button != 0 || !scrolling) return false;
        if (mouseY < y0) setScrollAmount(0);
        else if (mouseY > y1) setScrollAmount(getMaxScroll());
        else {
            int span = y1 - y0;
            int thumb = Mth.clamp(span * span / getMaxPosition(), 32, span - 8);
            setScrollAmount(getScrollAmount() + dragY * Math.max(1.0, Math.max(1, getMaxScroll()) / (double) (span - thumb)));
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        setScrollAmount(getScrollAmount() - delta * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { return mouseY >= y0 && mouseY <= y1 && mouseX >= x0 && mouseX <= x1; }

    @Override
    public NarrationPriority narrationPriority() {
        return isFocused() ? NarrationPriority.FOCUSED : hovered != null ? NarrationPriority.HOVERED : NarrationPriority.NONE;
    }

    protected abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> list;

        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public void setFocused(boolean focused) {}

        @Override
        public boolean isFocused() { return list.getFocused() == this; }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) { return Objects.equals(list.getEntryAtPosition(mouseX, mouseY), this); }
    }
}
