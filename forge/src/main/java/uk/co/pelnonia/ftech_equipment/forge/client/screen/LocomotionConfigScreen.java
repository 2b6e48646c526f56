/*
 * Shows a client-only screen with one button that switches a backpack's keep-off-ground locomotion
 * setting. m_7856_ reads the starting value from the backpack on the local player, m_88315_ draws
 * the title, button, description text and a hover tooltip from that value, and m_6375_ flips the
 * value on a left click inside the button and sends it over the network. The screen works from its
 * own copy in keepOffGround, which is only loaded from the backpack in m_7856_.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.LocomotionConfigMenu;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@OnlyIn(Dist.CLIENT)
public class LocomotionConfigScreen extends AbstractContainerScreen<LocomotionConfigMenu> {
    
	private static final int BUTTON_WIDTH = 120;
	private static final int BUTTON_HEIGHT = 20;
	
	/**
	 * The click handler flips this copy itself and does not wait for any reply, so the label and
	 * colours change on the next frame.
	 */
	private boolean keepOffGround;
	
	public LocomotionConfigScreen(LocomotionConfigMenu handler, Inventory inventory, Component title) {
		super(handler, inventory, title);
		
		// Simple UI size
        this.f_97726_ = 224;
        // The description lines end at the top edge + 110, so they fit inside this height of 144.
        this.f_97727_ = 144;
	}
	
	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		
		// Get current setting from backpack
		ItemStack backpackStack = FTechEquipment.getBackpackOnPlayer(this.f_96541_.f_91074_);
		// With no backpack found, the screen starts at ON, and a click still sends a value.
		if (backpackStack != null) {
			this.keepOffGround = BackpackItem.isLocomotionKeepOffGround(backpackStack);
		} else {
			this.keepOffGround = true; // default
		}
    }
	
	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
		// Called before anything else so that everything drawn after it lands on top.
		this.m_280273_(guiGraphics);
		super.m_88315_(guiGraphics, mouseX, mouseY, delta);
		
		// Draw title
		final String titleText = "Locomotion Settings";
		// For a title 100 pixels wide, the x position is the left edge + (224 - 100) / 2 = left +
		// 62.
		int titleWidth = this.f_96547_.m_92895_(titleText);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(titleText), 
			this.f_97735_ + (this.f_97726_ - titleWidth) / 2, this.f_97736_ + 10, 0xFFFFFFFF, true);
		
		// Left edge of the centred button
		int buttonX = this.f_97735_ + (this.f_97726_ - BUTTON_WIDTH) / 2;
		// The button rectangle is worked out again in m_6375_. Change both places together or the
		// hover area and the click area drift apart. With a width of 224, buttonX is the left edge
		// + (224 - 120) / 2 = left + 52.
		int buttonY = this.f_97736_ + 40;
		
		// Check if mouse is hovering over the button
	boolean hovering = mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
						mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT;
		
		// Draw button background
		int bgColor = hovering ? 0xFF666666 : 0xFF444444;
		guiGraphics.m_280509_(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, bgColor);
		
		// Draw button border
		guiGraphics.m_280637_(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF888888);
		
		// Draw button text
		final String buttonText = "Keep Off Ground: " + (this.keepOffGround ? "ON" : "OFF");
		int textWidth = this.f_96547_.m_92895_(buttonText);
		int textColor = this.keepOffGround ? 0xFF00FF00 : 0xFFFF6666;
		
		// Centred in the same way as the title, and placed 6 pixels down inside the 20-pixel-high
		// button.
		guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(buttonText), 
			buttonX + (BUTTON_WIDTH - textWidth) / 2, buttonY + 6, textColor, false);
		
		// Draw description
		int descY = this.f_97736_ + 70;
		guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("When enabled, arms push you upward"), 
			this.f_97735_ + 15, descY, 0xFFAAAAAA, false);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("to hover above the ground."), 
			this.f_97735_ + 15, descY + 12, 0xFFAAAAAA, false);
		
		guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("When disabled, arms only counter"), 
			this.f_97735_ + 15, descY + 28, 0xFFAAAAAA, false);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("gravity. Use Jump/Crouch to move."), 
			this.f_97735_ + 15, descY + 40, 0xFFAAAAAA, false);
		
		// Draw tooltip if hovering
		if (hovering) {
			// Built last in the method so the tooltip is drawn over the button and the text below
			// it.
			List<Component> tooltipLines = new ArrayList<>();
			tooltipLines.add(Component.m_237113_(this.keepOffGround ? "Disable hover mode" : "Enable hover mode"));
			tooltipLines.add(Component.m_237113_("Currently: " + (this.keepOffGround ? "Hovering above ground" : "Countering gravity only"))
					.m_130938_(s -> s.m_178520_(0xAAAAAA)));
			
			guiGraphics.m_280677_(this.f_96547_, tooltipLines, Optional.empty(), mouseX, mouseY);
		}
	}
	
	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float delta, int mouseX, int mouseY) {
		// Draw background
		FTechClientUtils.drawGenericGuiBackground(guiGraphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);
	}
	
	/**
	 * Left empty so the default labels do not appear, since m_88315_ draws its own title.
	 */
	@Override
	protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Don't draw default labels
	}
	
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Other mouse buttons, and left clicks outside the button, fall through to the superclass
		// call at the end.
		if (button == 0) { // Left click
	int buttonX = this.f_97735_ + (this.f_97726_ - BUTTON_WIDTH) / 2;
			int buttonY = this.f_97736_ + 40;
			
			// Uses the same half-open bounds as the hover test, so a click at buttonX + 120 is
			// already outside the button.
			if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
				mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
				
				// Toggle the setting
				this.keepOffGround = !this.keepOffGround;
				// Sends the new value itself rather than a bare toggle request.
				FTechEquipmentNetworking.sendLocomotionKeepOffGroundToggle(this.keepOffGround);
				
				// Returning true means the superclass never sees this click.
				return true;
			}
		}
		
		return super.m_6375_(mouseX, mouseY, button);
	}
}
