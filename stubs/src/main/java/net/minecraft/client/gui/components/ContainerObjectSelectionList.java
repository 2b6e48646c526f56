// Stand-in for Minecraft's ContainerObjectSelectionList: a selection list whose entries hold child widgets.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import org.jetbrains.annotations.Nullable;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    /**
     * Empty here, unlike the game, which narrates the focused or hovered entry's narratables.
     */
    @Override
    public void updateNarration(NarrationElementOutput output) {}

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> implements ContainerEventHandler {
        @Nullable private GuiEventListener focused;
        private boolean dragging;

        @Override
        public boolean isDragging() { return dragging; }

        @Override
        public void setDragging(boolean dragging) { this.dragging = dragging; }

        @Override
        @Nullable
        public GuiEventListener getFocused() { return focused; }

        @Override
        public void setFocused(@Nullable GuiEventListener listener) {
            if (focused != null) focused.setFocused(false);
            if (listener != null) listener.setFocused(true);
            focused = listener;
        }

        public abstract List<? extends NarratableEntry> narratables();
    }
}
