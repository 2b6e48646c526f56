/*
 * Shows the backpack's contents as a scrollable list with one row per BackpackItemComponent, plus
 * an "Auto eject" toggle button drawn below the list. Each row draws the item icon, its name and
 * its formatted count. While the local player is connected to a platform, a row also draws a small
 * move button to the left of the count. Clicks change nothing locally: they become network
 * messages, either an auto-eject toggle, a platform transfer for a row's component slot, or an
 * inventory action. Rows remember where they were last drawn, because the move button's click test
 * reuses that position.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.widget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;
import uk.co.pelnonia.ftech_equipment.platform_block.client.BackpackPlatformRenderer;

@OnlyIn(Dist.CLIENT)
public class BackpackInventoryListWidget extends ContainerObjectSelectionList<BackpackInventoryListWidget.BackpackInventoryRowEntry> {
    private static final ResourceLocation MOVE_BUTTON_TEX =
            new ResourceLocation("f_tech_equipment", "textures/gui/buttons/move_to_platform.png");
    /**
     * Side length in px of the square move button, used for its texture region, its hit box and
     * its hover highlight.
     */
    private static final int MOVE_BUTTON_SIZE = 12;
    /**
     * Horizontal gap in px between the move button's right edge and the left edge of the count
     * text.
     */
    private static final int MOVE_BUTTON_GAP_TO_COUNT = 6;

    final BackpackInventoryScreen parent;
    /**
     * The left edge passed in plus 8 px; rows, the move button and the scrollbar column all
     * compute their x from this value.
     */
    private final int widgetX;
    private final int widgetY;

    // ── Auto eject panel ─────────────────────────────────────────────────────

    private static final int AUTO_EJECT_BUTTON_WIDTH  = 62;
    private static final int AUTO_EJECT_BUTTON_HEIGHT = 12;
    /** Offset from the list bottom to the top of the capacity label. */
    private static final int CAPACITY_LABEL_Y_FROM_LIST_BOTTOM = 29;
    /** gap in px between button bottom and capacity label top */
    private static final int AUTO_EJECT_BUTTON_GAP_TO_CAPACITY_LABEL = 2;

    // ─────────────────────────────────────────────────────────────────────────

    public BackpackInventoryListWidget(BackpackInventoryScreen parent, Minecraft client, int x, int y, List<BackpackItemComponent> readonlyInventory, double scrollAmount) {
        // As the inline labels mark, the list spans from 20 px below y to 128 px below that, and
        // each row is 20 px tall.
        super(client, 384, 128, y + 20 /* TOP_SPACING */, y + 20 + 128 /* BOTTOM_SPACING */, 20 /* HEIGHT */);
        this.widgetX = x + 8;
        this.widgetY = y + 20 /* TOP_SPACING */;
        this.m_93473_(false, 0);
        this.m_93488_(false);
        this.m_93496_(false);
        this.m_93507_(x + 8);

        this.parent = parent;

        // slot is the row's index in readonlyInventory. The move button and inventory actions send
        // the component's own slot().
        int slot = 0;
        // Rows are added in list order, so three components get row slots 0, 1 and 2 whatever
        // their own slot() values are.
        for (BackpackItemComponent backpackStackForListView : readonlyInventory) {
            this.m_7085_(new BackpackInventoryRowEntry(this, backpackStackForListView, slot));
            slot++;
        }

        this.m_93410_(scrollAmount);
    }

    public int m_5759_() {
        return f_93388_ - 32;
    }

    public int getWidgetX() {
        return widgetX;
    }

    // ── Auto eject panel helpers ──────────────────────────────────────────────

    private int autoEjectButtonX() { return this.m_5756_() - AUTO_EJECT_BUTTON_WIDTH  - 4; }
    /**
     * Puts the button's bottom 2 px above the capacity label: f_93391_ + 29 - 12 - 2 = f_93391_ +
     * 15, which is below the bottom edge used by the background fill.
     */
    private int autoEjectButtonY() {
        return f_93391_
                + CAPACITY_LABEL_Y_FROM_LIST_BOTTOM
                - AUTO_EJECT_BUTTON_HEIGHT
                - AUTO_EJECT_BUTTON_GAP_TO_CAPACITY_LABEL;
    }

    /**
     * Uses half-open bounds, so x = bx + 62 and y = by + 12 fall outside, matching the rectangle
     * filled in m_88315_.
     */
    private boolean isOverAutoEjectButton(double mouseX, double mouseY) {
        int bx = autoEjectButtonX(), by = autoEjectButtonY();
        return mouseX >= bx && mouseX < bx + AUTO_EJECT_BUTTON_WIDTH
                && mouseY >= by && mouseY < by + AUTO_EJECT_BUTTON_HEIGHT;
    }

    /**
     * Returns null when there is no local player; otherwise returns whatever getBackpackOnPlayer
     * gives, which isAutoEjectEnabled also null-checks.
     */
    private static ItemStack localBackpack() {
        return Minecraft.m_91087_().f_91074_ == null
                ? null
                : FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
    }

    /**
     * A missing player or backpack counts as disabled, so a click on the toggle then requests
     * enabling.
     */
    private static boolean isAutoEjectEnabled() {
        ItemStack backpack = localBackpack();
        return backpack != null && BackpackItem.isAutoEjectEnabled(backpack);
    }

    /**
     * Checked on every row render and every row click, so move buttons appear and vanish as the
     * platform connection changes, without rebuilding the rows.
     */
    private static boolean isLocallyConnected() {
        return Minecraft.m_91087_().f_91074_ != null
                && BackpackPlatformRenderer.isLocallyConnected(Minecraft.m_91087_().f_91074_.m_20148_());
    }

    // ─────────────────────────────────────────────────────────────────────────

    protected int m_5756_() {
        return this.widgetX + this.f_93388_ - 6 /* SCROLL_BAR_WIDTH */;
    }

    /**
     * Fills the list area with 0x80000000, which in ARGB is black at about half alpha.
     */
    protected void m_7733_(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(this.f_93393_, this.f_93390_, this.f_93393_ + this.f_93388_, this.f_93391_, -2147483648);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // ── Auto eject panel click ────────────────────────────────────────
        if (button == 0 && isOverAutoEjectButton(mouseX, mouseY)) {
            FTechEquipmentNetworking.sendAutoEjectToggle(!isAutoEjectEnabled());
            return true;
        }

        if (!this.m_5953_(mouseX, mouseY)) {
            return false;
        }
        else {
            this.m_93481_(mouseX, mouseY, button);
            // When a row handles the click, any other focused listener is unfocused first so it is
            // not left focused, and then the row takes focus.
            BackpackInventoryRowEntry entry = this.m_93412_(mouseX, mouseY);
            if (entry != null && entry.m_6375_(mouseX, mouseY, button)) {
                GuiEventListener focused = this.m_7222_();
                if (focused != entry && focused != null) {
                    focused.m_93692_(false);
                }

                this.m_7522_(entry);
                this.m_7897_(true);
                return true;
            } else {
                // Reached for clicks inside the list that no row handled: empty space below the
                // rows, or a row clicked with a button other than 0 or 1, since rows reject those
                // buttons.
                int scrollbarPositionX = this.m_5756_();
                int scrollbarPositionXW = scrollbarPositionX + 6 /* SCROLL_BAR_WIDTH */;

                if (button == 0 && (mouseX >= scrollbarPositionX && mouseX < scrollbarPositionXW)) {
                    return true;
                }
                else {
                    // Any other click sends slot -1 rather than a component slot, with the right
                    // button flagged and the same m_96638_ flag that rows send.
                    FTechEquipmentNetworking.sendInventoryAction(
                            true,
                            -1,
                            button == 1,
                            Screen.m_96638_()
                    );

                    return true;
                }
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the list first and then the auto-eject button over it; the tooltip goes last so it
        // covers both.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // ── Auto eject panel rendering ────────────────────────────────────

        boolean enabled = isAutoEjectEnabled();
        int bx = autoEjectButtonX(), by = autoEjectButtonY();
        boolean hovered = isOverAutoEjectButton(mouseX, mouseY);

        // Enabled uses red fills and disabled uses grey; each hovered variant is lighter and more
        // opaque, for example 0xD0C83232 against 0xC0A02020 when enabled.
        int bgColor = enabled
                ? (hovered ? 0xD0C83232 : 0xC0A02020)
                : (hovered ? 0xC0606060 : 0xB0404040);

        guiGraphics.m_280509_(bx, by,
                bx + AUTO_EJECT_BUTTON_WIDTH, by + AUTO_EJECT_BUTTON_HEIGHT, bgColor);
        // A 1 px white line along the top and a 1 px dark line along the bottom edge the button.
        guiGraphics.m_280509_(bx, by,
                bx + AUTO_EJECT_BUTTON_WIDTH, by + 1, 0xFFFFFFFF);
        guiGraphics.m_280509_(bx, by + AUTO_EJECT_BUTTON_HEIGHT - 1,
                bx + AUTO_EJECT_BUTTON_WIDTH, by + AUTO_EJECT_BUTTON_HEIGHT, 0xFF202020);
        guiGraphics.m_280614_(f_93386_.f_91062_, Component.m_237113_("Auto eject"),
                bx + 4, by + 2, 0xFFFFFFFF, false);

        if (hovered) {
            List<Component> tooltip = new ArrayList<>();
            // The first tooltip line is coloured by state: red when on, grey when off.
            tooltip.add(Component.m_237113_("Auto eject: " + (enabled ? "On" : "Off"))
                    .m_130938_(s -> s.m_178520_(enabled ? 0xFF5555 : 0xAAAAAA)));
            tooltip.add(Component.m_237113_("Automatically ejects items into any").m_130938_(s -> s.m_178520_(0xAAAAAA)));
            tooltip.add(Component.m_237113_("connected platform when there is room.").m_130938_(s -> s.m_178520_(0xAAAAAA)));
            guiGraphics.m_280677_(f_93386_.f_91062_, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * One list row for a BackpackItemComponent. The count text and its pixel width are computed
     * once in the constructor, so the row shows that count until the list is rebuilt.
     */
    @OnlyIn(Dist.CLIENT)
    public class BackpackInventoryRowEntry extends ContainerObjectSelectionList.Entry<BackpackInventoryRowEntry> {
        final BackpackItemComponent backpackItemComponent;
        final int slot;
        private final Component countText;
        private final int countTextWidth;
        private final BackpackInventoryListWidget backpackInventoryListWidget;
        /** Row position from the last render, used to hit-test the move button on click. */
        private int lastRenderedY = Integer.MIN_VALUE;
        /**
         * Stays 0 until the first render; the click path guards on lastRenderedY's sentinel, not
         * on this value.
         */
        private int lastRenderedHeight = 0;

        public BackpackInventoryRowEntry(BackpackInventoryListWidget backpackInventoryListWidget, BackpackItemComponent backpackItemComponent, int slot) {
            this.slot = slot;
            this.backpackInventoryListWidget = backpackInventoryListWidget;
            this.backpackItemComponent = backpackItemComponent;
            // getIntegerInstance groups digits for the default locale, so a count of 12345 reads
            // "12,345" in an English locale.
            this.countText = Component.m_237113_(NumberFormat.getIntegerInstance().format(backpackItemComponent.count()));
            this.countTextWidth = BackpackInventoryListWidget.this.f_93386_.f_91062_.m_92852_(this.countText);
        }

        /**
         * The count text ends at widgetX + f_93388_ - 10 and the button ends 6 px before the count
         * starts. For an 18 px wide count, the button's left edge is widgetX + f_93388_ - 46 (18 +
         * 10 + 6 + 12).
         */
        private int moveButtonX() {
            return this.backpackInventoryListWidget.getWidgetX()
                    + BackpackInventoryListWidget.this.f_93388_
                    - this.countTextWidth
                    - 10
                    - MOVE_BUTTON_GAP_TO_COUNT
                    - MOVE_BUTTON_SIZE;
        }

        /**
         * Centres the button vertically, rounding down on odd differences; a 20 px row puts its
         * top at y + 4.
         */
        private int moveButtonY(int y, int entryHeight) {
            return y + (entryHeight - MOVE_BUTTON_SIZE) / 2;
        }

        private boolean isOverMoveButton(double mouseX, double mouseY, int y, int entryHeight) {
            int bx = moveButtonX(), by = moveButtonY(y, entryHeight);
            return mouseX >= bx && mouseX < bx + MOVE_BUTTON_SIZE
                    && mouseY >= by && mouseY < by + MOVE_BUTTON_SIZE;
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Stored before drawing so that a later click, which gets no row position, can repeat
            // the move button hit test.
            lastRenderedY = y;
            lastRenderedHeight = entryHeight;
            guiGraphics.m_280480_(
                    this.backpackItemComponent.item(),
                    this.backpackInventoryListWidget.getWidgetX() + 10,
                    y + entryHeight - 15
            );
            guiGraphics.m_280370_(
                    BackpackInventoryListWidget.this.f_93386_.f_91062_,
                    this.backpackItemComponent.item(),
                    this.backpackInventoryListWidget.getWidgetX() + 10,
                    y + entryHeight - 15
            );
            // Zero-count rows draw the name in red; otherwise the colour is -1, which is opaque
            // white in ARGB.
            guiGraphics.m_280614_(
                    BackpackInventoryListWidget.this.f_93386_.f_91062_,
                    this.backpackItemComponent.item().m_41786_(),
                    this.backpackInventoryListWidget.getWidgetX() + 40,
                    y + entryHeight - 9 /* FONT_HEIGHT */ - 1,
                    this.backpackItemComponent.count() == 0
                            ? ChatFormatting.RED.m_126665_()
                            : -1,
                    true
            );

            // The hover highlight extends 1 px beyond the button on each side and is drawn before
            // the texture, so the texture sits on top of it.
            if (BackpackInventoryListWidget.isLocallyConnected()) {
                int bx = moveButtonX(), by = moveButtonY(y, entryHeight);
                if (isOverMoveButton(mouseX, mouseY, y, entryHeight)) {
                    guiGraphics.m_280509_(bx - 1, by - 1,
                            bx + MOVE_BUTTON_SIZE + 1, by + MOVE_BUTTON_SIZE + 1,
                            0x80FFFFFF);
                }
                guiGraphics.m_280163_(MOVE_BUTTON_TEX, bx, by, 0f, 0f,
                        MOVE_BUTTON_SIZE, MOVE_BUTTON_SIZE,
                        MOVE_BUTTON_SIZE, MOVE_BUTTON_SIZE);
            }

            // Right-aligned so the count ends 10 px left of widgetX + f_93388_, the same edge
            // moveButtonX measures from.
            guiGraphics.m_280614_(
                    BackpackInventoryListWidget.this.f_93386_.f_91062_,
                    this.countText,
                    this.backpackInventoryListWidget.getWidgetX() + BackpackInventoryListWidget.this.f_93388_ - this.countTextWidth - 10,
                    y + entryHeight - 9 /* FONT_HEIGHT */ - 1,
                    this.backpackItemComponent.count() == 0
                            ? ChatFormatting.RED.m_126665_()
                            : -1,
                    true
            );
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only the left and right buttons are handled; any other button returns false and
            // falls through to the list's slot -1 branch.
            if (button != 0 && button != 1) {
                return false;
            }

            // A Java assert, checked only when assertions are enabled.
            assert Minecraft.m_91087_().f_91074_ != null;

            // Move to platform button
            if (button == 0
                    && isLocallyConnected()
                    && this.lastRenderedY != Integer.MIN_VALUE
                    && isOverMoveButton(mouseX, mouseY, this.lastRenderedY, this.lastRenderedHeight)) {
                byte mode;
                // The order of checks matters: with both modifiers held the result is 2, whereas
                // testing m_96638_ alone first would give 1.
                if      (Screen.m_96637_() && Screen.m_96638_()) mode = 2;
                else if (Screen.m_96638_())                       mode = 1;
                else                                                mode = 0;
                // Sends the component's own slot(), not this row's index.
                FTechEquipmentNetworking.sendPlatformTransfer(this.backpackItemComponent.slot(), mode);
                return true;
            }

            // Any other left or right click on the row is an inventory action for the component's
            // slot. It returns true so that the list gives this row focus.
            FTechEquipmentNetworking.sendInventoryAction(
                    true,
                    this.backpackItemComponent.slot(),
                    button == 1,
                    Screen.m_96638_()
            );

            return true;
        }

        @Override
        public List<? extends GuiEventListener> m_6702_() {
            // Rows have no child listeners or narratable parts; clicks are handled directly in
            // m_6375_.
            return Collections.emptyList();
        }

        @Override
        public List<? extends NarratableEntry> m_142437_() {
            return Collections.emptyList();
        }
    }
}
