package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import dev.emi.trinkets.api.TrinketsApi;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

/**
 * A player at keyboard and mouse: wears a backpack (Trinkets back slot), presses keys, clicks, reads the frame.
 * The backpack screen sets GUI scale 1 (854x480): its panel's top left is (L, T), tab n at (235 + 32n, 108).
 */
public final class Ui {
    public static final int L = 227, T = 132;

    private Ui() {}

    public static Game g() { return Game.get(); }

    /** Wears a fresh backpack with these upgrades and returns the server's worn stack. */
    public static ItemStack wear(ItemStack... upgrades) {
        ItemStack b = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        for (int i = 0; i < upgrades.length; i++) BackpackItem.setUpgradeSlot(b, i, upgrades[i]);
        EquipmentSlotHelper.equipBackpack(g().serverPlayer, b);
        g().tick();
        return worn();
    }

    public static ItemStack worn() { return FTechEquipment.getBackpackOnPlayer(g().serverPlayer); }

    public static ItemStack give(int slot, ItemStack stack) {
        g().serverPlayer.getInventory().setItem(slot, stack);
        return stack;
    }

    public static void takeOff() {
        Game g = g();
        if (g.minecraft.screen != null) g.minecraft.screen.onClose();
        g.serverPlayer.closeContainer();
        g.serverPlayer.getInventory().clearContent();
        TrinketsApi.getTrinketComponent(g.serverPlayer).get().getAllEquipped().forEach(t -> t.getA().inventory().setItem(t.getA().index(), ItemStack.EMPTY));
        g.tick(2);
    }

    public static void key(int key) {
        hold(key, true);
        hold(key, false);
    }

    public static void hold(int key, boolean down) { g().minecraft.keyboardHandler.keyPress(1, key, 0, down ? 1 : 0, 0); }

    public static void open() {
        key(GLFW.GLFW_KEY_B);
        g().tick(2);
    }

    public static void tab(int n) { click(251 + 32 * n, 124, 0); }

    /** Hotbar slot c of the backpack screen. */
    public static void hotbar(int c) { click(354 + 18 * c, 352, 0); }

    public static void shiftHotbar(int c) {
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        hotbar(c);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
    }

    public static void move(double x, double y) {
        var m = g().minecraft;
        double s = (double) m.getWindow().getScreenWidth() / m.getWindow().getGuiScaledWidth();
        m.mouseHandler.onMove(1, x * s, y * s);
    }

    public static void click(double x, double y, int button) {
        move(x, y);
        g().minecraft.mouseHandler.onPress(1, button, 1, 0);
        g().minecraft.mouseHandler.onPress(1, button, 0, 0);
        g().tick(2);
    }

    /** Clicks the middle of something drawn. */
    public static void click(Draw d, int button) { click(d.x() + d.width() / 2.0, d.y() + d.height() / 2.0, button); }

    public static List<Draw> frame() {
        g().renderFrame();
        return g().minecraft.gameRenderer.guiGraphics.draws;
    }

    /** The first draw of this frame whose text contains s, or null. */
    public static Draw drawn(String s) { return frame().stream().filter(d -> d.text().contains(s)).findFirst().orElse(null); }

    public static String chat() {
        var m = g().minecraft.gui.getChat().messages;
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }
}
