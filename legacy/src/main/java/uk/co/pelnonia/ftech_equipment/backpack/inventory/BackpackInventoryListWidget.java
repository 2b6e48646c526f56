/*
 * Client-side scrolling list with one row per BackpackItemComponent, numbered from 0 in list
 * order; that number is the slot index the server looks up. Left and right clicks on a row send a
 * BackpackInventoryActionPayload with that row's slot. A click inside the list that no row handles
 * sends slot -1, so the server can store the cursor stack. Left clicks in the scrollbar column are
 * the exception and send no payload. The packet goes out as soon as the click happens, and the
 * server applies it later.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;

@Environment(EnvType.CLIENT)
public class BackpackInventoryListWidget extends class_4265<BackpackInventoryListWidget.BackpackInventoryRowEntry> {
  final BackpackInventoryScreen parent;
  private final int widgetX;
  private final int widgetY;

  public BackpackInventoryListWidget(
    BackpackInventoryScreen parent,
    class_310 client,
    int x,
    int y,
    List<BackpackItemComponent> readonlyInventory,
    double scrollAmount
  ) {
    // Rows start 20 below the given y, which matches widgetY, and each row is 20 high.
    super(client, 384, 128, y + 20, y + 20 + 128, 20);
    this.widgetX = x + 8;
    this.widgetY = y + 20;

    this.method_25315(false, 0);
    this.method_31322(false);
    this.method_31323(false);

    this.method_25333(x + 8);
    this.parent = parent;

    // Slot numbers must follow readonlyInventory order exactly, because the server indexes its own
    // read of the inventory with them.
    int slot = 0;
    for(BackpackItemComponent component : readonlyInventory){
      this.method_25321(new BackpackInventoryRowEntry(this, component, slot));
      slot++;
    }

    // The caller passes in the previous scroll position, so a list rebuilt after the inventory
    // changes keeps its place.
    this.method_25307(scrollAmount);
  }

  public int method_25322() {
    return this.field_22742 - 32;
  }

  public int getWidgetX() {
    return widgetX;
  }

  protected int method_25329() {
    // The scrollbar column starts 6 pixels before the widget's right edge; method_25402 uses this
    // x and that same 6-pixel width to skip sending a packet.
    return this.widgetX + this.field_22742 - 6;
  }

  protected void method_25325(class_332 context) {
    context.method_25294(
      this.field_19088,
      this.field_19085,
      this.field_19088 + this.field_22742,
      this.field_19086,
      Integer.MIN_VALUE
    );
  }

  /**
   * Returns true for every click inside the bounds, so it handles even clicks that send no packet,
   * such as a left click on the scrollbar.
   */
  public boolean method_25402(double mouseX, double mouseY, int button) {
    if (!this.method_25405(mouseX, mouseY)) {
      return false;
    } else {

      this.method_25318(mouseX, mouseY, button);
      BackpackInventoryRowEntry entry = this.method_25308(mouseX, mouseY);
      if (entry != null) {
        // Only a row that returned true becomes focused, and any previously focused row first has
        // its own focus cleared.
        if (entry.method_25402(mouseX, mouseY, button)) {
          class_4069 focused = (class_4069)this.method_25336();
          if (focused != entry && focused != null) {
            focused.method_25395(null);
          }

          this.method_25395(entry);
          this.method_25398(true);
          return true;
        }
      }

      int scrollbarX = this.method_25329();

      // Reached when no row took the click. A right click sends rightClick true, but other
      // buttons, such as a middle click on a row, are sent as a plain click with slot -1.
      if (button != 0 || !(mouseX >= scrollbarX) || !(mouseX < scrollbarX + 6)) {
        ClientPlayNetworking.send(
          F_Tech_Equipment.BACKPACK_INVENTORY_ACTION_PACKET_IDENTIFIER,
          BackpackInventoryActionPayload.write(
            true,
            -1,
            button == 1,
            class_437.method_25442()
          )
        );
      }

      return true;
    }
  }

  @Nullable
  public class_364 method_25399() {
    return super.method_25336();
  }

  @Environment(EnvType.CLIENT)
  public class BackpackInventoryRowEntry extends class_4265.class_4266<BackpackInventoryRowEntry> {
    final BackpackItemComponent backpackItemComponent;
    final int slot;
    private final class_2561 countText;
    private final int countTextWidth;
    private final BackpackInventoryListWidget backpackInventoryListWidget;

    public BackpackInventoryRowEntry(BackpackInventoryListWidget backpackInventoryListWidget, BackpackItemComponent backpackItemComponent, int slot) {
      this.slot = slot;
      this.backpackInventoryListWidget = backpackInventoryListWidget;
      this.backpackItemComponent = backpackItemComponent;

      // The count is formatted once, when the row is built, with the default locale's integer
      // grouping; for example, 12345 appears as "12,345" in an English locale.
      countText = class_2561.method_30163(NumberFormat.getIntegerInstance().format(backpackItemComponent.count()));
      // The text width is cached so that render can right-align the count without measuring it
      // every frame.
      countTextWidth = BackpackInventoryListWidget.this.field_22740.field_1772.method_27525(countText);
    }

    @Override
    public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
      context.method_51427(
        backpackItemComponent.item(),
        backpackInventoryListWidget.getWidgetX() + 10,
        y + entryHeight - 15
      );
      context.method_51431(
        BackpackInventoryListWidget.this.field_22740.field_1772,
        backpackItemComponent.item(),
        backpackInventoryListWidget.getWidgetX() + 10,
        y + entryHeight - 15
      );
      context.method_51439(
        BackpackInventoryListWidget.this.field_22740.field_1772,
        backpackItemComponent.item().method_7964(),
        backpackInventoryListWidget.getWidgetX() + 40,
        y + entryHeight - 9 - 1,
        backpackItemComponent.count() == 0 ? 0xFFFF0000 : 0xFFFFFFFF,
        true
      );
      context.method_51439(
        BackpackInventoryListWidget.this.field_22740.field_1772,
        countText,
        backpackInventoryListWidget.getWidgetX() + BackpackInventoryListWidget.this.field_22742 - countTextWidth - 10,
        y + entryHeight - 9 - 1,
        backpackItemComponent.count() == 0 ? 0xFFFF0000 : 0xFFFFFFFF,
        true
      );
    }

    /**
     * Buttons other than 0 and 1 return false here, so the list's own handler processes them and
     * sends slot -1 instead.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
      if (button == 0 || button == 1) {

        assert class_310.method_1551().field_1724 != null;


        ClientPlayNetworking.send(
          F_Tech_Equipment.BACKPACK_INVENTORY_ACTION_PACKET_IDENTIFIER,
          BackpackInventoryActionPayload.write(
            true,
            slot,
            button == 1,
            class_437.method_25442()
          )
        );
        return true;
      }
      return false;
    }

    /**
     * With no child elements, a click on a row is handled only by this entry's method_25402.
     */
    public List<? extends class_364> method_25396() {
      return Collections.emptyList();
    }

    public List<? extends class_6379> method_37025() {
      return Collections.emptyList();
    }
  }
}
