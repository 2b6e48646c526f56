// Stand-in for the parent mod's AbstractMachineScreen: draws a machine menu (panel, slots, optional progress bar).
package uk.co.pelnonia.f_tech.machines.abstract_machine;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import uk.co.pelnonia.f_tech.client.FTechClientUtils;

public abstract class AbstractMachineScreen extends AbstractContainerScreen<AbstractMachineScreenHandler> {
    protected AbstractMachineScreen(AbstractMachineScreenHandler handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    protected boolean showProgress() {
        return true;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        FTechClientUtils.drawGenericGuiBackground(graphics, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.slots)
            graphics.blit(FTechClientUtils.GUI_SLOT_TEXTURE, leftPos + slot.x - 1, topPos + slot.y - 1, 0, 0, 18, 18, 18, 18);
        int max = menu.data.get(1);
        if (showProgress() && max > 0)
            graphics.fill(leftPos + 76, topPos + 35, leftPos + 76 + 24 * menu.data.get(0) / max, topPos + 51, 0xFFFFFFFF);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
