// Stand-in for Minecraft's creative inventory screen: tabs from the creative tab registry along the top (a click selects
// one), the selected tab's items in a 9x5 grid that the mouse wheel scrolls (scrollOffs 0..1), and the hotbar.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Slot clicks go through the inherited click sent to the server. Minecraft's creative screen
 * overrides slot clicking to take items straight from the picker, and it adds search,
 * survival-inventory and destroy-item slots that this stub lacks.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    static final SimpleContainer CONTAINER = new SimpleContainer(45);
    private static CreativeModeTab selectedTab;
    private final CreativeModeTab.ItemDisplayParameters displayParameters;
    private float scrollOffs;

    public CreativeModeInventoryScreen(Player player, FeatureFlagSet enabledFeatures, boolean hasPermissions) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        player.containerMenu = menu;
        displayParameters = new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions);
        imageHeight = 136;
        imageWidth = 195;
    }

    @Override
    protected void init() {
        super.init();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(displayParameters);
        CreativeModeTab tab = selectedTab;
        if (tab == null && BuiltInRegistries.CREATIVE_MODE_TAB.iterator().hasNext()) tab = BuiltInRegistries.CREATIVE_MODE_TAB.iterator().next();
        if (tab != null) selectTab(tab);
    }

    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        menu.items.clear();
        menu.items.addAll(tab.getDisplayItems());
        scrollOffs = 0.0F;
        menu.scrollTo(0.0F);
    }

    /**
     * All tabs sit in one row above the panel, 27 px apart, whereas Minecraft places them in a row
     * above the panel and a row below it.
     */
    private int tabX(int column) { return leftPos + column * 27; }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int column = 0;
            for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                if (mouseX >= tabX(column) && mouseX < tabX(column) + 26 && mouseY >= topPos - 28 && mouseY < topPos) {
                    selectTab(tab);
                    return true;
                }
                column++;
            }
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (!menu.canScroll()) return false;
        scrollOffs = Mth.clamp(scrollOffs - (float) delta / menu.calculateRowCount(), 0.0F, 1.0F);
        menu.scrollTo(scrollOffs);
        return true;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int column = 0;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            g.renderItem(tab.getIconItem(), tabX(column) + 5, topPos - 20);
            column++;
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        if (selectedTab != null) g.drawString(font, selectedTab.getDisplayName(), 8, 6, 0x404040, false);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();

        public ItemPickerMenu(Player player) {
            super(null, 0);
            for (int i = 0; i < 5; i++) for (int j = 0; j < 9; j++) addSlot(new Slot(CONTAINER, i * 9 + j, 9 + j * 18, 18 + i * 18));
            for (int k = 0; k < 9; k++) addSlot(new Slot(player.getInventory(), k, 9 + k * 18, 112));
            scrollTo(0.0F);
        }

        @Override
        public boolean stillValid(Player player) { return true; }

        protected int calculateRowCount() { return (items.size() + 8) / 9 - 5; }

        public void scrollTo(float pos) {
            int offset = Math.max(0, (int) (pos * calculateRowCount() + 0.5));
            for (int i = 0; i < 45; i++) {
                int index = i + offset * 9;
                CONTAINER.setItem(i, index < items.size() ? items.get(index) : ItemStack.EMPTY);
            }
        }

        public boolean canScroll() { return items.size() > 45; }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            if (index >= slots.size() - 9) slots.get(index).set(ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }
    }
}
