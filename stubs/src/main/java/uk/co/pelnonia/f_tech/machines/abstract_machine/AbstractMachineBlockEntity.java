// Stand-in for the parent mod's AbstractMachineBlockEntity: a machine's slot inventory (input and output slots), synced progress data, server tick, saving, extended menu.
package uk.co.pelnonia.f_tech.machines.abstract_machine;

import dev.architectury.registry.menu.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractMachineBlockEntity extends BlockEntity implements Container, ExtendedMenuProvider {
    protected final NonNullList<ItemStack> _inventory;
    protected final int[] _inputSlots;
    protected final int[] _outputSlots;
    protected int _progress;
    // Synced to the menu: 0 = progress, 1 = max progress.
    protected final ContainerData _propertyDelegate = new ContainerData() {
        @Override
        public int get(int index) {
            return index == 0 ? _progress : getMaxProcessProgress();
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) _progress = value;
        }

        @Override
        public int getCount() {
            return getPropertyDelegateSize();
        }
    };

    // The last four arguments are settings of other kinds of machine; the platform passes 0, 0, 0, false and this stand-in uses none.
    protected AbstractMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int[] inputSlots, int[] outputSlots,
                                         int setting1, int setting2, int setting3, boolean flag) {
        super(type, pos, state);
        _inputSlots = inputSlots;
        _outputSlots = outputSlots;
        int size = 0;
        for (int s : inputSlots) size = Math.max(size, s + 1);
        for (int s : outputSlots) size = Math.max(size, s + 1);
        _inventory = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public static int getPropertyDelegateSize() {
        return 2;
    }

    public abstract int getMaxProcessProgress();

    // Called on every server tick of the machine.
    public void serverTickExtra() {
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    public void saveExtraData(FriendlyByteBuf buf) {
        buf.writeBlockPos(worldPosition);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        _inventory.clear();
        ListTag items = tag.getList("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getByte("Slot") & 255;
            if (slot < _inventory.size()) _inventory.set(slot, ItemStack.of(item));
        }
        _progress = tag.getInt("Progress");
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < _inventory.size(); i++) {
            if (_inventory.get(i).isEmpty()) continue;
            CompoundTag item = new CompoundTag();
            item.putByte("Slot", (byte) i);
            items.add(_inventory.get(i).save(item));
        }
        tag.put("Items", items);
        tag.putInt("Progress", _progress);
    }

    @Override
    public CompoundTag getUpdateTag() {
        return saveWithoutMetadata();
    }

    @Override
    public int getContainerSize() {
        return _inventory.size();
    }

    @Override
    public boolean isEmpty() {
        return _inventory.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return _inventory.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = _inventory.get(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        _inventory.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.position().distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 64.0;
    }

    @Override
    public void clearContent() {
        _inventory.clear();
        setChanged();
    }
}
