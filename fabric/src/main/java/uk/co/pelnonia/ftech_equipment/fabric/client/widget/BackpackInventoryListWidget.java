/*
 * Shows the backpack's contents as a scrolling list with one row per item component, built once
 * from a read-only list and then restored to a saved scroll offset. Each row draws the item icon,
 * name and count. When the local player is connected to a platform, a row also draws a
 * move-to-platform button. The list draws an auto-eject toggle just below its bottom edge. Clicks
 * never change the inventory here: the list and its rows turn them into packets through
 * FTechEquipmentNetworking, and button states are read back from the backpack the local player
 * wears. Rows remember where they were last drawn so that clicks can be tested against the move
 * button.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.widget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;
import uk.co.pelnonia.ftech_equipment.platform_block.client.BackpackPlatformRenderer;

@Environment(EnvType.CLIENT)
public class BackpackInventoryListWidget extends class_4265<BackpackInventoryListWidget.BackpackInventoryRowEntry> {
    private static final class_2960 MOVE_BUTTON_TEX =
            new class_2960("f_tech_equipment", "textures/gui/buttons/move_to_platform.png");
    /**
     * The move button is drawn at 12 by 12 pixels and ends 6 pixels before the row's count text.
     */
    private static final int MOVE_BUTTON_SIZE = 12;
    private static final int MOVE_BUTTON_GAP_TO_COUNT = 6;

    /**
     * The auto-eject button size and its offsets below the list; autoEjectButtonY combines them.
     */
    private static final int AUTO_EJECT_BUTTON_WIDTH = 62;
    private static final int AUTO_EJECT_BUTTON_HEIGHT = 12;
    private static final int CAPACITY_LABEL_Y_FROM_LIST_BOTTOM = 29;
    private static final int AUTO_EJECT_BUTTON_GAP_TO_CAPACITY_LABEL = 2;

    final BackpackInventoryScreen parent;

    /**
     * The left edge of the row content, 8 pixels in from the x given to the constructor; rows and
     * the scrollbar are positioned from this value.
     */
    private final int widgetX;
    /**
     * Matches the top edge passed to the base list, 20 pixels below y.
     */
    private final int widgetY;

    /**
     * The list is 384 by 128 pixels with 20-pixel rows. Each component's slot number is its
     * position in readonlyInventory, counting from 0.
     */
    public BackpackInventoryListWidget(BackpackInventoryScreen parent, class_310 client, int x, int y, List<BackpackItemComponent> readonlyInventory, double scrollAmount) {
        super(client, 384, 128, y + 20, y + 20 + 128, 20);

        this.widgetX = x + 8;
        this.widgetY = y + 20;

        this.method_25315(false, 0);
        this.method_31322(false);
        this.method_31323(false);
        this.method_25333(x + 8);

        this.parent = parent;

        int slot = 0;
        for (BackpackItemComponent itemComponent : readonlyInventory) {
            this.method_25321(new BackpackInventoryRowEntry(this, itemComponent, slot));
            slot++;
        }

        // The saved offset is applied only after every row has been added, so it is measured
        // against the filled list.
        this.method_25307(scrollAmount);
    }

    @Override
    public int method_25322() {
        // Row width is the list width less 32, so 352 for this 384-wide list.
        return this.field_22742 - 32;
    }

    public int getWidgetX() {
        return this.widgetX;
    }

    private int autoEjectButtonX() {
        // Right-aligns the button 4 pixels left of the scrollbar. The scrollbar is at widgetX +
        // 378, so the button starts at widgetX + 378 - 62 - 4 = widgetX + 312.
        return method_25329() - AUTO_EJECT_BUTTON_WIDTH - 4;
    }

    private int autoEjectButtonY() {
        // Places the button below the list: bottom + 29 - 12 - 2 = bottom + 15. The 12-pixel
        // button therefore ends at bottom + 27, 2 pixels above the capacity label line.
        return this.field_19086 + CAPACITY_LABEL_Y_FROM_LIST_BOTTOM - AUTO_EJECT_BUTTON_HEIGHT - AUTO_EJECT_BUTTON_GAP_TO_CAPACITY_LABEL;
    }

    private boolean isOverAutoEjectButton(double mouseX, double mouseY) {
        int bx = autoEjectButtonX();
        int by = autoEjectButtonY();
        // Half-open bounds: the right and bottom edges are outside the button.
        return mouseX >= bx && mouseX < bx + AUTO_EJECT_BUTTON_WIDTH
                && mouseY >= by && mouseY < by + AUTO_EJECT_BUTTON_HEIGHT;
    }

    private static class_1799 localBackpack() {
        // Null when there is no local player. Otherwise returns what getBackpackOnPlayer gives,
        // which callers also treat as possibly null.
        return class_310.method_1551().field_1724 == null
                ? null
                : FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
    }

    private static boolean isAutoEjectEnabled() {
        class_1799 backpack = localBackpack();
        // Read from the worn backpack on every call, so the widget caches no toggle state. False
        // when no backpack is worn.
        return backpack != null && BackpackItem.isAutoEjectEnabled(backpack);
    }

    private static boolean isLocallyConnected() {
        // False when there is no local player; otherwise the renderer is asked using the player's
        // id.
        return class_310.method_1551().field_1724 != null && BackpackPlatformRenderer.isLocallyConnected(class_310.method_1551().field_1724.method_5667());
    }

    @Override
    protected int method_25329() {
        // A 6-pixel scrollbar column flush with the list's right edge. The click handler uses the
        // same position.
        return this.widgetX + this.field_22742 - 6;
    }

    @Override
    protected void method_25325(class_332 guiGraphics) {
        // replaces the dirt background with a translucent fill
        guiGraphics.method_25294(this.field_19088, this.field_19085, this.field_19088 + this.field_22742, this.field_19086, Integer.MIN_VALUE);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Click the auto-eject toggle button before anything else, otherwise we forward it as an inventory action
        if (button == 0 && this.isOverAutoEjectButton(mouseX, mouseY)) {
            // Sends the opposite of the state read locally. Nothing flips here, so the button only
            // changes once the worn backpack reports the new state.
            FTechEquipmentNetworking.sendAutoEjectToggle(!isAutoEjectEnabled());
            return true;
        }

        // Clicks outside the list area are declined, so other widgets can handle them.
        if (!this.method_25405(mouseX, mouseY)) {
            return false;
        } else {
            this.method_25318(mouseX, mouseY, button);
            BackpackInventoryRowEntry backpackInventoryRowEntry = this.method_25308(mouseX, mouseY);
            if (backpackInventoryRowEntry != null) {
                // A row that accepts the click takes focus, and the previously focused child is
                // unfocused.
                if (backpackInventoryRowEntry.method_25402(mouseX, mouseY, button)) {
                    class_364 focused = this.method_25336();
                    if (focused != backpackInventoryRowEntry && focused instanceof class_364) {
                        focused.method_25365(false);
                    }

                    this.method_25395(backpackInventoryRowEntry);
                    this.method_25398(true);
                    return true;
                }
            }

            int scrollbarPositionX = this.method_25329();
            // Left clicks on the scrollbar column are consumed without sending a packet.
            if (button == 0 && mouseX >= scrollbarPositionX && mouseX < scrollbarPositionX + 6) {
                return true;
            } else {
                // Any other click inside the list that no row accepted sends an inventory action
                // with slot -1, carrying the right-click and shift flags. Examples are empty
                // space, or a button other than left or right on a row.
                FTechEquipmentNetworking.sendInventoryAction(true, -1, button == 1, class_437.method_25442());
                return true;
            }
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The rows are drawn first, so the button and its tooltip are painted over them.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        boolean enabled = isAutoEjectEnabled();
        int bx = autoEjectButtonX();
        int by = autoEjectButtonY();
        boolean hovered = isOverAutoEjectButton(mouseX, mouseY);

        // Red shades when auto eject is on and grey when it is off, each brighter while hovered.
        int background = enabled ? (hovered ? 0xD0C83232 : 0xC0A02020) : (hovered ? 0xC0606060 : 0xB0404040);
        guiGraphics.method_25294(bx, by, bx + AUTO_EJECT_BUTTON_WIDTH, by + AUTO_EJECT_BUTTON_HEIGHT, background);
        // Top/bottom borders
        guiGraphics.method_25294(bx, by, bx + AUTO_EJECT_BUTTON_WIDTH, by + 1, 0xFFFFFFFF);
        // A one-pixel white top line and a dark bottom line give the button raised edges.
        guiGraphics.method_25294(bx, by + AUTO_EJECT_BUTTON_HEIGHT - 1, bx + AUTO_EJECT_BUTTON_WIDTH, by + AUTO_EJECT_BUTTON_HEIGHT, 0xFF202020);

        guiGraphics.method_51439(
                this.field_22740.field_1772,
                class_2561.method_43470("Auto eject"),
                bx + 4,
                by + 2,
                0xFFFFFFFF,
                false
        );

        // The tooltip is drawn last in this method so nothing in the list covers it.
        if (hovered) {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43470("Auto eject: " + (enabled ? "On" : "Off")).method_27694(
                    s -> s.method_36139(enabled ? 0xFF5555 : 0xAAAAAA)
            ));
            tooltip.add(class_2561.method_43470("Automatically ejects items into any").method_27694(
                    s -> s.method_36139(0xAAAAAA)
            ));
            tooltip.add(class_2561.method_43470("connected platform when there is room.").method_27694(
                    s -> s.method_36139(0xAAAAAA)
            ));

            guiGraphics.method_51437(
                    this.field_22740.field_1772,
                    tooltip,
                    java.util.Optional.empty(),
                    mouseX,
                    mouseY
            );
        }
    }

    @Nullable
    public class_364 method_25399() {
        // Exposes the base list's focused child unchanged.
        return super.method_25336();
    }

    @Environment(EnvType.CLIENT)
    public class BackpackInventoryRowEntry extends class_4265.class_4266<BackpackInventoryRowEntry> {
        final BackpackItemComponent backpackItemComponent;
        final int slot;
        /**
         * Formatted with the default locale's grouping; for example, 12345 becomes "12,345" under
         * an English locale. Its width is measured once here and reused for layout on every frame.
         */
        private final class_2561 countText;
        private final int countTextWidth;
        private final BackpackInventoryListWidget backpackInventoryListWidget;
        // Tracked between render and click so we can hit-test the platform-transfer
        // button without recomputing layout outside of render.
        private int lastRenderedY = Integer.MIN_VALUE;
        private int lastRenderedHeight = 0;

        public BackpackInventoryRowEntry(BackpackInventoryListWidget backpackInventoryListWidget, BackpackItemComponent backpackItemComponent, int slot) {
            this.slot = slot;
            this.backpackInventoryListWidget = backpackInventoryListWidget;
            this.backpackItemComponent = backpackItemComponent;
            this.countText = class_2561.method_43470(NumberFormat.getIntegerInstance().format(backpackItemComponent.count()));
            this.countTextWidth = BackpackInventoryListWidget.this.field_22740.field_1772.method_27525(countText);
        }

        private int moveButtonX(int y, int entryHeight) {
            // Ends the button 6 pixels before the count text, which starts at widgetX + width -
            // countTextWidth - 10. For an 18-pixel count in the 384-wide list: widgetX + 384 - 18
            // - 10 - 6 - 12 = widgetX + 338.
            return this.backpackInventoryListWidget.getWidgetX()
                    + BackpackInventoryListWidget.this.field_22742 - this.countTextWidth - 10
                    - MOVE_BUTTON_GAP_TO_COUNT - MOVE_BUTTON_SIZE;
        }

        private int moveButtonY(int y, int entryHeight) {
            // Centres the button vertically in the row; with entryHeight 16, it starts 2 pixels
            // below y.
            return y + (entryHeight - MOVE_BUTTON_SIZE) / 2;
        }

        private boolean isOverMoveButton(double mouseX, double mouseY, int y, int entryHeight) {
            int bx = moveButtonX(y, entryHeight);
            int by = moveButtonY(y, entryHeight);
            return mouseX >= bx && mouseX < bx + MOVE_BUTTON_SIZE
                    && mouseY >= by && mouseY < by + MOVE_BUTTON_SIZE;
        }

        @Override
        public void method_25343(class_332 guiGraphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Saved for the click handler, which has no layout information of its own.
            this.lastRenderedY = y;
            this.lastRenderedHeight = entryHeight;

            // The icon and its decorations share the same spot, 10 pixels into the row.
            guiGraphics.method_51427(this.backpackItemComponent.item(), this.backpackInventoryListWidget.getWidgetX() + 10, y + entryHeight - 15);
            guiGraphics.method_51431(BackpackInventoryListWidget.this.field_22740.field_1772, this.backpackItemComponent.item(), this.backpackInventoryListWidget.getWidgetX() + 10, y + entryHeight - 15);

            // Both the name and the count switch to a formatting colour when the count is 0, so
            // empty entries stand out.
            guiGraphics.method_51439(
                    BackpackInventoryListWidget.this.field_22740.field_1772,
                    this.backpackItemComponent.item().method_7964(),
                    this.backpackInventoryListWidget.getWidgetX() + 40,
                    y + entryHeight - 9 - 1,
                    this.backpackItemComponent.count() == 0 ? class_124.field_1061.method_532() : 0xFFFFFFFF,
                    true
            );

            // Draw the backpack-to-platform transfer button on the left
            // of the count only when the local player is connected to a
            // backpack platform.
            if (BackpackInventoryListWidget.isLocallyConnected()) {
                int bx = moveButtonX(y, entryHeight);
                int by = moveButtonY(y, entryHeight);
                boolean overButton = isOverMoveButton(mouseX, mouseY, y, entryHeight);
                if (overButton) {
                    // The highlight extends one pixel beyond the button on every side.
                    guiGraphics.method_25294(bx - 1, by - 1, bx + MOVE_BUTTON_SIZE + 1, by + MOVE_BUTTON_SIZE + 1, 0x80FFFFFF);
                }
                guiGraphics.method_25290(MOVE_BUTTON_TEX, bx, by, 0, 0, MOVE_BUTTON_SIZE, MOVE_BUTTON_SIZE, MOVE_BUTTON_SIZE, MOVE_BUTTON_SIZE);
            }

            // The count is right-aligned 10 pixels in from the list's right edge, and the move
            // button is placed from this same value.
            guiGraphics.method_51439(
                    BackpackInventoryListWidget.this.field_22740.field_1772,
                    this.countText,
                    this.backpackInventoryListWidget.getWidgetX() + BackpackInventoryListWidget.this.field_22742 - this.countTextWidth - 10,
                    y + entryHeight - 9 - 1,
                    this.backpackItemComponent.count() == 0 ? class_124.field_1061.method_532() : 0xFFFFFFFF,
                    true
            );
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Other mouse buttons are declined, so the list sends its slot -1 action for them
            // instead.
            if (button != 0 && button != 1) {
                return false;
            }

            assert class_310.method_1551().field_1724 != null;

            // Platform-transfer button: only intercepts left clicks on the
            // button; outside its bounds we fall through to the
            // inventory-action packet.
            if (button == 0
                    && BackpackInventoryListWidget.isLocallyConnected()
                    && this.lastRenderedY != Integer.MIN_VALUE
                    && this.isOverMoveButton(mouseX, mouseY, this.lastRenderedY, this.lastRenderedHeight)) {
                // Transfer mode: ctrl+shift = 2, shift = 1, otherwise 0
                byte mode;
                if (class_437.method_25441() && class_437.method_25442()) {
                    mode = 2;
                } else if (class_437.method_25442()) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                // Sends backpackItemComponent.slot(), the entry's index in the full inventory, as the
                // inventory action below does.
                FTechEquipmentNetworking.sendPlatformTransfer(this.backpackItemComponent.slot(), mode);
                return true;
            }

            // Left or right clicks anywhere else on the row always send an inventory action for
            // the component's own slot, not the row's position field, with right-click and shift
            // flags.
            FTechEquipmentNetworking.sendInventoryAction(
                    true,
                    this.backpackItemComponent.slot(),
                    button == 1,
                    class_437.method_25442()
            );
            return true;
        }

        @Override
        public List<? extends class_364> method_25396() {
            // Rows have no child widgets and no narratable children.
            return Collections.emptyList();
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return Collections.emptyList();
        }
    }
}
