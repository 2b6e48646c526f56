/*
 * Draws a panel with two halves and handles its clicks. On the left, a toggle and a cross of +/-
 * buttons edit the worn backpack's replicate parameters, which are an enabled flag and left,
 * right, up and down extents. On the right, eight drill slots are mapped to backpack arms. Drawing
 * and clicking both look up the backpack worn by the client's player each time and do nothing
 * without one. Clicks change no state here: each sends either all five replicate values with one
 * changed, or a drill-slot action, over the network, so the panel shows a change only once the
 * worn backpack's data holds it. Drawing and hit tests share the same coordinate constants, so
 * moving a control means both stay in step.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackDrillSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@OnlyIn(Dist.CLIENT)
public class BackpackDrillSlotsWidget implements Renderable, GuiEventListener, NarratableEntry {
    private final BackpackInventoryScreen parent;
    private final Minecraft client;
    private final int x;
    private final int y;
    /**
     * Read only in the constructor, for maxRange; drawing and clicks look up the player's current
     * backpack instead.
     */
    private final ItemStack backpack;
    private boolean focused;
    /**
     * Size of the slot frame texture; the item drawn inside it is 16px, which is also the slot hit
     * area in getSlotAt.
     */
    private static final int SLOT_SIZE = 18;

    /**
     * Shifts the drill-slot half 200px right of x; SLOT_POSITIONS and the drill titles are laid
     * out from it.
     */
    private static final int SLOTS_OFFSET_X = 200;

    /**
     * Item top-left for each slot index, relative to (x, y); index i lines up with SLOT_TO_ARM[i]
     * and ARM_NAMES[i], and both loops assume eight entries. The first four step outward and down
     * on the left, the last four mirror them on the right.
     */
    private static final int[][] SLOT_POSITIONS = {
        {SLOTS_OFFSET_X + 55, 25},  // TOP_LEFT_UPPER
        {SLOTS_OFFSET_X + 35, 50},  // TOP_LEFT
        {SLOTS_OFFSET_X + 20, 75},  // TOP_LEFT_LOWER
        {SLOTS_OFFSET_X + 10, 100}, // LEFT
        {SLOTS_OFFSET_X + 115, 25}, // TOP_RIGHT_UPPER
        {SLOTS_OFFSET_X + 135, 50}, // TOP_RIGHT
        {SLOTS_OFFSET_X + 150, 75}, // TOP_RIGHT_LOWER
        {SLOTS_OFFSET_X + 160, 100}, // RIGHT
    };

    /**
     * Arm for each slot index; its ordinal is what a click on that slot sends.
     */
    private static final BackpackArm[] SLOT_TO_ARM = {
        BackpackArm.TOP_LEFT_UPPER,
        BackpackArm.TOP_LEFT,
        BackpackArm.TOP_LEFT_LOWER,
        BackpackArm.LEFT,
        BackpackArm.TOP_RIGHT_UPPER,
        BackpackArm.TOP_RIGHT,
        BackpackArm.TOP_RIGHT_LOWER,
        BackpackArm.RIGHT
    };

    /**
     * Short label drawn under each slot, in the same index order.
     */
    private static final String[] ARM_NAMES = {
        "UL", "TL", "LL", "L",
        "UR", "TR", "LR", "R"
    };

    /**
     * Toggle rectangle relative to (x, y), 80x20 at (10, 25); drawing, the hover tooltip and the
     * click test all use it.
     */
    private static final int TOGGLE_BUTTON_X = 10;
    private static final int TOGGLE_BUTTON_Y = 25;
    private static final int TOGGLE_BUTTON_WIDTH = 80;
    private static final int TOGGLE_BUTTON_HEIGHT = 20;

    /**
     * Top-left of the 18px centre block of the size cross, relative to (x, y); the extend buttons
     * sit 18 and 36px from it on each side.
     */
    private static final int EXTEND_CENTER_X = 90;
    private static final int EXTEND_CENTER_Y = 90;
    private static final int EXTEND_BUTTON_SIZE = 18;

    /**
     * Upper limit for every extent, where the + buttons turn inactive. It is set once from the
     * construction stack, so it does not follow a later change of the worn backpack.
     */
    private int maxRange = 1;

    public BackpackDrillSlotsWidget(BackpackInventoryScreen parent, Minecraft client, int x, int y, ItemStack backpack) {
        this.parent = parent;
        this.client = client;
        this.x = x;
        // Everything is laid out from this lowered y, so the titles drawn at y appear 10px below
        // the position passed in.
        this.y = y + 10;
        this.backpack = backpack;
        this.maxRange = BackpackItem.getMaxRange(backpack);
    }

    /**
     * Each frame draws the toggle, then the size cross with its U/D/L/R counts, then the drill
     * slots, and any tooltip last so it lies over the rest.
     */
    @Override
    public void m_88315_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        // With no worn backpack nothing is drawn.
        if (currentBackpack == null) return;

        BackpackDrillSlotsComponent drillSlots = BackpackItem.getDrillSlots(currentBackpack);
        BackpackBuildInstructionsReplicateParamsComponent replicateParams = BackpackItem.getReplicateParams(currentBackpack);
        boolean enabled = replicateParams.enabled();

        // "Block Operations" (i.e. Replicate) title
        context.m_280614_(client.f_91062_, Component.m_237113_("Block Operations"), x + TOGGLE_BUTTON_X, y, 0xFFFFFFFF, true);

        String stateText = enabled ? "Enabled" : "Disabled";
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666; // Green if enabled, light red if disabled
        // Toggle's right edge plus 10, that is x + 100.
        int stateX = x + TOGGLE_BUTTON_X + TOGGLE_BUTTON_WIDTH + 10; // align next to the button
        int stateY = y + TOGGLE_BUTTON_Y + 5; // align with vertical center
        context.m_280614_(client.f_91062_, Component.m_237113_(stateText), stateX, stateY, stateColor, true);

        int toggleX = x + TOGGLE_BUTTON_X;
        int toggleY = y + TOGGLE_BUTTON_Y;
        // Hover only lightens the fill; the click itself is tested in m_6375_ against the same
        // rectangle.
        boolean toggleHovered = isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT);
        int toggleColor = toggleHovered ? 0xFF666666 : 0xFF444444;
        context.m_280509_(toggleX, toggleY, toggleX + TOGGLE_BUTTON_WIDTH, toggleY + TOGGLE_BUTTON_HEIGHT, toggleColor);
        context.m_280637_(toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT, 0xFF888888);
        String toggleText = enabled ? "Disable" : "Enable";
        // Integer centring: a 30px word starts (80 - 30) / 2 = 25px in from the button's left
        // edge.
        int textWidth = client.f_91062_.m_92895_(toggleText);
        context.m_280614_(client.f_91062_, Component.m_237113_(toggleText), 
            toggleX + (TOGGLE_BUTTON_WIDTH - textWidth) / 2, toggleY + 6, 0xFFFFFFFF, false);

        // "Block Size" title above the block
        context.m_280614_(client.f_91062_, Component.m_237113_("Block Size:"), x + TOGGLE_BUTTON_X, y + 55, 0xFFAAAAAA, false);

        // Up
        int centerX = x + EXTEND_CENTER_X;
        // The buttons form a cross around the 18px centre block, with the inner button at 18px and
        // the outer at 36px. These offsets must match the hit tests in m_6375_.
        int centerY = y + EXTEND_CENTER_Y;
        // The outer + extends up and is active below maxRange; the inner - nearer the block
        // shrinks and is active above 0. The same outer +, inner - pattern repeats on all four
        // sides.
        drawExtendButton(context, centerX, centerY - 36, "+", mouseX, mouseY, replicateParams.extendUp() < maxRange);
        drawExtendButton(context, centerX, centerY - 18, "-", mouseX, mouseY, replicateParams.extendUp() > 0);

        // Down
        drawExtendButton(context, centerX, centerY + 18, "-", mouseX, mouseY, replicateParams.extendDown() > 0);
        drawExtendButton(context, centerX, centerY + 36, "+", mouseX, mouseY, replicateParams.extendDown() < maxRange);

        // Left
        drawExtendButton(context, centerX - 36, centerY, "+", mouseX, mouseY, replicateParams.extendLeft() < maxRange);
        drawExtendButton(context, centerX - 18, centerY, "-", mouseX, mouseY, replicateParams.extendLeft() > 0);

        // Right
        drawExtendButton(context, centerX + 18, centerY, "-", mouseX, mouseY, replicateParams.extendRight() > 0);
        drawExtendButton(context, centerX + 36, centerY, "+", mouseX, mouseY, replicateParams.extendRight() < maxRange);

        // Central block (block in the middle)
        context.m_280509_(centerX, centerY, centerX + 18, centerY + 18, 0xFF333333);
        // Each count is drawn just outside the outer + button of its side.
        String upText = "U:" + replicateParams.extendUp();
        String downText = "D:" + replicateParams.extendDown();
        String leftText = "L:" + replicateParams.extendLeft();
        String rightText = "R:" + replicateParams.extendRight();

        // Centred on the block's middle (centerX + 9) and 10px above the outer up button.
        context.m_280614_(client.f_91062_, Component.m_237113_(upText), centerX + 9 - client.f_91062_.m_92895_(upText) / 2, centerY - 36 - 10, 0xFFCCCCCC, false);
        context.m_280614_(client.f_91062_, Component.m_237113_(downText), centerX + 9 - client.f_91062_.m_92895_(downText) / 2, centerY + 36 + 18 + 2, 0xFFCCCCCC, false); // 2px gap
        // Right-aligned so its end falls 2px left of the outer left button at centerX - 36.
        context.m_280614_(client.f_91062_, Component.m_237113_(leftText), centerX - 36 - client.f_91062_.m_92895_(leftText) - 2, centerY + 5, 0xFFCCCCCC, false); // 2px gap
        context.m_280614_(client.f_91062_, Component.m_237113_(rightText), centerX + 36 + 18 + 2, centerY + 5, 0xFFCCCCCC, false); // 2px gap

        // Title "Arm Drills"
        context.m_280614_(client.f_91062_, Component.m_237113_("Arm Drills"), x + SLOTS_OFFSET_X + 60, y, 0xFFFFFFFF, true);

        // Labels for the left and right slot columns
        context.m_280614_(client.f_91062_, Component.m_237113_("Left"), x + SLOTS_OFFSET_X + 20, y + 12, 0xFFAAAAAA, false);
        context.m_280614_(client.f_91062_, Component.m_237113_("Right"), x + SLOTS_OFFSET_X + 140, y + 12, 0xFFAAAAAA, false);

        // Drill slots
        for (int i = 0; i < 8; i++) {
            // Positions are relative to the shifted (x, y), e.g. slot 0 puts its item at (x + 255,
            // y + 25).
            int slotX = x + SLOT_POSITIONS[i][0];
            int slotY = y + SLOT_POSITIONS[i][1];

            // The frame is drawn 1px up and left of the item position, so the 16px item sits
            // inside the 18px frame.
            context.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE, slotX - 1, slotY - 1,
                    0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);

            ItemStack drill = drillSlots.getDrillForArm(SLOT_TO_ARM[i]);
            // Without a drill to show, the slot keeps just its frame and label.
            if (drill != null && !drill.m_41619_()) {
                context.m_280480_(drill, slotX, slotY);
                context.m_280370_(client.f_91062_, drill, slotX, slotY);
            }

            // Label starts 3px in and sits directly under the 18px frame.
            context.m_280614_(client.f_91062_, Component.m_237113_(ARM_NAMES[i]), slotX + 3, slotY + SLOT_SIZE, 0xFF888888, false);
        }

        // Tooltip for slots for drill
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        // getSlotAt returns -1 when the mouse is over no slot, so no slot tooltip appears.
        if (hoveredSlot >= 0) {
            ItemStack drill = drillSlots.getDrillForArm(SLOT_TO_ARM[hoveredSlot]);
            if (drill != null && !drill.m_41619_()) {
                context.m_280153_(client.f_91062_, drill, mouseX, mouseY);
            } else {
                // An empty slot gets a two-line hint instead of an item tooltip.
                context.m_280666_(client.f_91062_,
                    List.of(Component.m_237113_("Empty - Click with drill to insert"), Component.m_237113_("Shift-click to quick transfer")), 
                    mouseX, mouseY);
            }
        }

        // Tooltip for toggle button
        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            // Lists the action a click would take, then the key bound to the toggle key mapping.
            List<Component> tooltipLines = new ArrayList<>();
            tooltipLines.add(Component.m_237113_(enabled ? "Disable block operations" : "Enable block operations"));

            // An unbound key shows "No keybind set" instead of its "not bound" text.
            String keybind = FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING.m_90863_().getString();
            if (!FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING.m_90862_()) {
                tooltipLines.add(Component.m_237113_("Keybind: " + keybind).m_130938_(style -> style.m_178520_(0xAAAAAA)));
            } else {
                tooltipLines.add(Component.m_237113_("No keybind set").m_130938_(style -> style.m_178520_(0x888888)));
            }

            context.m_280666_(client.f_91062_, tooltipLines, mouseX, mouseY);
        }
    }

    /**
     * Draws one 18px square. An inactive button gets the darkest fill, a dim border and grey text,
     * and ignores hover so it never looks clickable.
     */
    private void drawExtendButton(GuiGraphics context, int bx, int by, String text, int mouseX, int mouseY, boolean active) {
        boolean hovered = isMouseOver(mouseX, mouseY, bx, by, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE);
        int color = active ? (hovered ? 0xFF666666 : 0xFF444444) : 0xFF333333;
        context.m_280509_(bx, by, bx + EXTEND_BUTTON_SIZE, by + EXTEND_BUTTON_SIZE, color);
        context.m_280637_(bx, by, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE, active ? 0xFF888888 : 0xFF555555);
        int textWidth = client.f_91062_.m_92895_(text);
        int textColor = active ? 0xFFFFFFFF : 0xFF666666;
        context.m_280614_(client.f_91062_, Component.m_237113_(text), 
            bx + (EXTEND_BUTTON_SIZE - textWidth) / 2, by + 5, textColor, false);
    }

    /**
     * Half-open test: the left and top edges count, the right and bottom do not, so 18px buttons
     * placed 18px apart never both match. For example, bx = 100 with w = 18 covers 100 up to just
     * under 118.
     */
    private boolean isMouseOver(double mouseX, double mouseY, int bx, int by, int w, int h) {
        return mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + h;
    }

    /**
     * Returns the first slot, in SLOT_POSITIONS order, whose 16x16 item area holds the mouse, or
     * -1; the frame's 1px border is outside the hit area.
     */
    private int getSlotAt(double mouseX, double mouseY) {
        for (int i = 0; i < 8; i++) {
            int slotX = x + SLOT_POSITIONS[i][0];
            int slotY = y + SLOT_POSITIONS[i][1];
            if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any button but the left returns false, leaving the click unhandled.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        // With no worn backpack the click is unhandled.
        if (currentBackpack == null) return false;

        BackpackBuildInstructionsReplicateParamsComponent replicateParams = BackpackItem.getReplicateParams(currentBackpack);

        int toggleX = x + TOGGLE_BUTTON_X;
        int toggleY = y + TOGGLE_BUTTON_Y;
        // The toggle is tested first; it flips enabled and resends the four extents unchanged.
        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            sendReplicateParams(!replicateParams.enabled(), replicateParams.extendLeft(), replicateParams.extendRight(),
                replicateParams.extendUp(), replicateParams.extendDown());
            return true;
        }

        // Extension buttons for block
        int centerX = x + EXTEND_CENTER_X;
        int centerY = y + EXTEND_CENTER_Y;

        // Up
        if (isMouseOver(mouseX, mouseY, centerX, centerY - 36, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendUp() < maxRange) {
            // Each extent button sends all five values with one extent moved by one. The guard
            // already keeps the result in 0..maxRange: with maxRange 3, up at 2 sends 3, and at 3
            // the outer up button's guard fails.
            sendReplicateParams(replicateParams.enabled(), replicateParams.extendLeft(), replicateParams.extendRight(),
                Mth.m_14045_(replicateParams.extendUp() + 1, 0, maxRange), replicateParams.extendDown());
            return true;
        }
        // A click on an inactive button fails its guard and goes on to the remaining tests, which
        // it cannot match, so it ends unhandled.
        if (isMouseOver(mouseX, mouseY, centerX, centerY - 18, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendUp() > 0) {
            sendReplicateParams(replicateParams.enabled(), replicateParams.extendLeft(), replicateParams.extendRight(),
                Mth.m_14045_(replicateParams.extendUp() - 1, 0, maxRange), replicateParams.extendDown());
            return true;
        }
        // Down
        if (isMouseOver(mouseX, mouseY, centerX, centerY + 18, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendDown() > 0) {
            sendReplicateParams(replicateParams.enabled(), replicateParams.extendLeft(), replicateParams.extendRight(),
                replicateParams.extendUp(), Mth.m_14045_(replicateParams.extendDown() - 1, 0, maxRange));
            return true;
        }
        if (isMouseOver(mouseX, mouseY, centerX, centerY + 36, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendDown() < maxRange) {
            sendReplicateParams(replicateParams.enabled(), replicateParams.extendLeft(), replicateParams.extendRight(),
                replicateParams.extendUp(), Mth.m_14045_(replicateParams.extendDown() + 1, 0, maxRange));
            return true;
        }
        // Left
        if (isMouseOver(mouseX, mouseY, centerX - 36, centerY, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendLeft() < maxRange) {
            // Arguments go in the order enabled, left, right, up, down, as sendReplicateParams
            // expects.
            sendReplicateParams(replicateParams.enabled(),
                Mth.m_14045_(replicateParams.extendLeft() + 1, 0, maxRange), replicateParams.extendRight(),
                replicateParams.extendUp(), replicateParams.extendDown());
            return true;
        }
        if (isMouseOver(mouseX, mouseY, centerX - 18, centerY, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendLeft() > 0) {
            sendReplicateParams(replicateParams.enabled(),
                Mth.m_14045_(replicateParams.extendLeft() - 1, 0, maxRange), replicateParams.extendRight(),
                replicateParams.extendUp(), replicateParams.extendDown());
            return true;
        }
        // Right
        if (isMouseOver(mouseX, mouseY, centerX + 18, centerY, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendRight() > 0) {
            sendReplicateParams(replicateParams.enabled(), replicateParams.extendLeft(),
                Mth.m_14045_(replicateParams.extendRight() - 1, 0, maxRange), replicateParams.extendUp(), replicateParams.extendDown());
            return true;
        }
        if (isMouseOver(mouseX, mouseY, centerX + 36, centerY, EXTEND_BUTTON_SIZE, EXTEND_BUTTON_SIZE) && replicateParams.extendRight() < maxRange) {
            sendReplicateParams(replicateParams.enabled(), replicateParams.extendLeft(),
                Mth.m_14045_(replicateParams.extendRight() + 1, 0, maxRange), replicateParams.extendUp(), replicateParams.extendDown());
            return true;
        }

        // Click on drill slot
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        // Sends the slot's arm ordinal with false and the result of Screen.m_96638_(); nothing in
        // the slot changes here.
        if (hoveredSlot >= 0) {
            FTechEquipmentNetworking.sendDrillSlotAction(SLOT_TO_ARM[hoveredSlot].ordinal(), false, Screen.m_96638_());
            return true;
        }

        // Clicks on labels, the centre block or empty space are left unhandled.
        return false;
    }

    /**
     * Passes the left, right, up, down order through unchanged.
     */
    private void sendReplicateParams(boolean enabled, int extendLeft, int extendRight, int extendUp, int extendDown) {
        FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(enabled, extendLeft, extendRight, extendUp, extendDown);
    }

    /**
     * Focus is only stored and reported back; nothing in this class reacts to it.
     */
    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return this.focused;
    }

    /**
     * The panel takes no part in narration: it reports priority NONE and adds nothing to the
     * output.
     */
    @Override
    public NarratableEntry.NarrationPriority m_142684_() {
        return NarratableEntry.NarrationPriority.NONE;
    }

    @Override
    public void m_142291_(NarrationElementOutput builder) {
    }
}
