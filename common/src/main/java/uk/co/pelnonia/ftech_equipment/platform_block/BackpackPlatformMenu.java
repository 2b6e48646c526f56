/*
 * Builds the platform's machine menu on both sides. The server passes the block entity and its
 * live property delegate. The client rebuilds the menu from a block position read from the opening
 * buffer.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;

import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineBlockEntity;
import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineScreenHandler;

public class BackpackPlatformMenu extends AbstractMachineScreenHandler
{
	public BackpackPlatformMenu(int syncId, Inventory playerInventory, FriendlyByteBuf buf)
	{
		// The client's container data starts blank, sized like the machine's property delegate,
		// and the menu's data syncing fills it.
		this(syncId, playerInventory,
			playerInventory.f_35978_.m_9236_().m_7702_(buf.m_130135_()),
			new SimpleContainerData(AbstractMachineBlockEntity.getPropertyDelegateSize()));
	}

	public BackpackPlatformMenu(int syncId, Inventory playerInventory, BlockEntity blockEntity, ContainerData containerData)
	{
		super(
			(MenuType) BackpackPlatformInit.BACKPACK_PLATFORM_MENU.get(),
			syncId,
			playerInventory,
			blockEntity,
			containerData
		);
	}
}
