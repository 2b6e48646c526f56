// Stand-in for the parent mod's AbstractMachineScreenHandler: a machine's menu with its input and output slots, the player inventory, synced data and shift-click moves.
package uk.co.pelnonia.f_tech.machines.abstract_machine;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractMachineScreenHandler extends AbstractContainerMenu {
    protected final AbstractMachineBlockEntity machine;
    protected final ContainerData data;
    private final int machineSlots;

    protected AbstractMachineScreenHandler(MenuType<?> type, int containerId, Inventory playerInventory, BlockEntity blockEntity, ContainerData data) {
        super(type, containerId);
        machine = (AbstractMachineBlockEntity) blockEntity;
        this.data = data;
        int[] in = machine._inputSlots, out = machine._outputSlots;
        for (int i = 0; i < in.length; i++) addSlot(new Slot(machine, in[i], 8 + i % 3 * 18, 17 + i / 3 * 18));
        for (int i = 0; i < out.length; i++) addSlot(new Slot(machine, out[i], 116 + i % 3 * 18, 17 + i / 3 * 18) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        machineSlots = in.length + out.length;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        addDataSlots(data);
    }

    // Shift-click: machine slots go to the player inventory, player stacks go to the input slots.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < machineSlots ? moveItemStackTo(stack, machineSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, machine._inputSlots.length, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return machine.stillValid(player);
    }
}
