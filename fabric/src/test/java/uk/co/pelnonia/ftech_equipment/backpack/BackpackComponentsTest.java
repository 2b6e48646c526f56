package uk.co.pelnonia.ftech_equipment.backpack;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The backpack's state lives in its stack's NBT: the components must read back what they wrote. */
class BackpackComponentsTest {
    @BeforeAll
    static void boot() {
        Bootstrap.bootStrap();
    }

    @Test
    void upgradeSlotsReadBackAndIgnoreOutOfRangeSlots() {
        BackpackUpgradeSlotsComponent slots = BackpackUpgradeSlotsComponent.EMPTY.setSlot(2, new ItemStack(Items.DIAMOND_BLOCK, 3));
        BackpackUpgradeSlotsComponent read = BackpackUpgradeSlotsComponent.fromNbt(slots.toNbt());

        assertEquals(BackpackUpgradeSlotsComponent.SLOT_COUNT, read.slots().size());
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND_BLOCK, 3), read.getSlot(2)));
        assertTrue(read.getSlot(0).isEmpty());
        assertTrue(read.getSlot(9).isEmpty());
        assertTrue(read.getSlot(-1).isEmpty());
        assertSame(read, read.setSlot(9, new ItemStack(Items.STONE)));
    }

    @Test
    void armReadsBackItsActionAndState() {
        CompoundTag state = new CompoundTag();
        state.putInt("phase", 1);
        BackpackArmComponent arm = new BackpackArmComponent(new Vec3(1.5, 2, -3), 0.75f, 2, new ItemStack(Items.STONE, 4),
            new ResourceLocation("f_tech_equipment", "entity_throw"), state);

        BackpackArmComponent read = BackpackArmComponent.fromNbt(arm.toNbt());

        assertEquals(arm.extendedPos(), read.extendedPos());
        assertEquals(0.75f, read.progress());
        assertEquals(2, read.direction());
        assertTrue(ItemStack.matches(arm.holdingStack(), read.holdingStack()));
        assertEquals(arm.actionType(), read.actionType());
        assertEquals(1, read.actionState().getInt("phase"));
        assertTrue(BackpackArmComponent.fromNbt(new CompoundTag()).isIdle());
    }
}
