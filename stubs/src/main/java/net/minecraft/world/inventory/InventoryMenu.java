// Stand-in for Minecraft's InventoryMenu: the player's always-open menu (id 0) with Minecraft's slot order:
// 0 craft result, 1-4 craft grid, 5-8 armor (head..feet), 9-35 main, 36-44 hotbar, 45 offhand. Recipes are not modelled.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        SimpleContainer craft = new SimpleContainer(5);
        addSlot(new Slot(craft, 0, 154, 28) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craft, 1 + i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        // These armor slots only cap stacks at one; Minecraft's also refuse items meant for
        // another equipment slot.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
            @Override public int getMaxStackSize() { return 1; }
        });
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), original = stack.copy();
        // Unlike Minecraft, a shift-click never moves armor or a shield into its armor or offhand
        // slot.
        boolean moved = index < 9 ? moveItemStackTo(stack, 9, 45, index == 0)
            : index < 36 ? moveItemStackTo(stack, 36, 45, false)
            : index < 45 ? moveItemStackTo(stack, 9, 36, false)
            : moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) for (int i = 1; i < 5; i++) {
            ItemStack s = slots.get(i).remove(Integer.MAX_VALUE);
            if (!s.isEmpty()) player.getInventory().placeItemBackInInventory(s);
        }
    }
}
