/*
 * Shows one custom-drawn toggle for the backpack's keep-off-ground locomotion setting, plus text
 * explaining both states. Setup reads the current value from the worn backpack and defaults to on
 * when none is found. Each frame, rendering draws the toggle and its hover tooltip from that
 * field. A left click inside the same rectangle flips the value and sends it to the server at
 * once. The click test and the drawing each compute the button rectangle themselves, so the two
 * must change together.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.LocomotionConfigMenu;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@Environment(EnvType.CLIENT)
public class LocomotionConfigScreen extends class_465<LocomotionConfigMenu> {
    
    /**
     * Local copy of the setting that rendering reads and the click handler changes. The server is
     * told on every change, not when the screen closes.
     */
    private boolean keepOffGround;
    
    /**
     * Toggle size shared by the drawing and the click test. With a panel width of 224, the button
     * starts at (224 - 120) / 2 = 52 from the left edge.
     */
    private static final int BUTTON_WIDTH = 120;
    private static final int BUTTON_HEIGHT = 20;
    
    public LocomotionConfigScreen(LocomotionConfigMenu menu, class_1661 inv, class_2561 title) {
        super(menu, inv, title);
        // Panel extent used by the centring and text offsets in the render override.
        this.field_2792 = 224;
        this.field_2779 = 144;
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Get current config from backpack
        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(field_22787.field_1724);
        if (backpack != null) {
            keepOffGround = BackpackItem.isLocomotionKeepOffGround(backpack);
        } else {
            // Without a backpack, the toggle starts out showing ON.
            keepOffGround = true;
        }
    }
    
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        method_25420(guiGraphics);
        super.method_25394(guiGraphics, mouseX, mouseY, delta);
        
        // Draw title
        String titleText = "Locomotion Settings";
        // The title is centred by its measured pixel width; for example, a 100-pixel string starts
        // at (224 - 100) / 2 = 62.
        int titleWidth = field_22793.method_1727(titleText);
        guiGraphics.method_51439(field_22793, class_2561.method_43470(titleText), field_2776 + (field_2792 - titleWidth) / 2, field_2800 + 10, 0xFFFFFFFF, true);
        
        // Draw keep off ground toggle
        int buttonX = field_2776 + (field_2792 - BUTTON_WIDTH) / 2;
        int buttonY = field_2800 + 40;
        
        // Button background
        boolean isHovering = mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH
                && mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT;
        // Lighter fill while the mouse is inside the half-open rectangle, the same bounds the
        // click handler tests.
        int buttonColor = isHovering ? 0xFF666666 : 0xFF444444;
        guiGraphics.method_25294(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, buttonColor);
        // The outline is drawn after the fill so it stays visible on top.
        guiGraphics.method_49601(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF888888);
        
        // Button text
        String buttonText = "Keep Off Ground: " + (keepOffGround ? "ON" : "OFF");
        int buttonTextWidth = field_22793.method_1727(buttonText);
        // Green text for ON, light red for OFF.
        int textColor = keepOffGround ? 0xFF00FF00 : 0xFFFF6666;
        // The label is centred horizontally and placed 6 pixels down inside the 20-pixel-tall
        // button.
        guiGraphics.method_51439(field_22793, class_2561.method_43470(buttonText), buttonX + (BUTTON_WIDTH - buttonTextWidth) / 2, buttonY + 6, textColor, false);
        
        // Draw description text
        guiGraphics.method_51439(field_22793, class_2561.method_43470("When enabled, arms push you upward"), field_2776 + 15, field_2800 + 70, 0xFFAAAAAA, false);
        guiGraphics.method_51439(field_22793, class_2561.method_43470("to hover above the ground."), field_2776 + 15, field_2800 + 82, 0xFFAAAAAA, false);
        
        guiGraphics.method_51439(field_22793, class_2561.method_43470("When disabled, arms only counter"), field_2776 + 15, field_2800 + 98, 0xFFAAAAAA, false);
        guiGraphics.method_51439(field_22793, class_2561.method_43470("gravity. Use Jump/Crouch to move."), field_2776 + 15, field_2800 + 110, 0xFFAAAAAA, false);
        
        // Draw tooltip for button
        if (isHovering) {
            // The tooltip is built after the description so it draws over it. The first line says
            // what a click would do, and the grey second line gives the current state.
            List<class_2561> tooltipLines = new ArrayList<>();
            tooltipLines.add(class_2561.method_43470(keepOffGround ? "Disable hover mode" : "Enable hover mode"));
            tooltipLines.add(class_2561.method_43470("Currently: " + (keepOffGround ? "Hovering above ground" : "Countering gravity only"))
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
            guiGraphics.method_51437(field_22793, tooltipLines, Optional.empty(), mouseX, mouseY);
        }
    }
    
    @Override
    protected void method_2389(class_332 guiGraphics, float delta, int mouseX, int mouseY) {
        // Only the shared panel background is drawn here; the toggle and all labels come from the
        // render override.
        FTechClientUtils.drawGenericGuiBackground(guiGraphics, field_2776, field_2800, field_2792, field_2779);
    }
    
    /**
     * Left empty, so no extra labels are drawn at this stage.
     */
    @Override
    protected void method_2388(class_332 guiGraphics, int mouseX, int mouseY) {}
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 toggles; other buttons, and clicks outside the rectangle, go to the
        // superclass.
        if (button == 0) {
            // Must match the rectangle computed in the render override, or the visible button and
            // the clickable area drift apart.
            int buttonX = field_2776 + (field_2792 - BUTTON_WIDTH) / 2;
            int buttonY = field_2800 + 40;
            
            if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH
                    && mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
                // Toggle the setting
                keepOffGround = !keepOffGround;
                
                // Send to server
                FTechEquipmentNetworking.sendLocomotionKeepOffGroundToggle(keepOffGround);
                // The local flag flips before sending, so the label changes at once without
                // waiting for any reply. Returning true keeps the click from reaching the
                // superclass.
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
