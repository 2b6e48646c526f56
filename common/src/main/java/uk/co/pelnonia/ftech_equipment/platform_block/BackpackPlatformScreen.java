/*
 * Shows the platform's menu with the shared machine screen, changed only so that the progress
 * display is turned off. The block entity likewise reports a maximum process progress of 1.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineScreen;
import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineScreenHandler;

public class BackpackPlatformScreen extends AbstractMachineScreen
{
	public BackpackPlatformScreen(AbstractMachineScreenHandler handler, Inventory inventory, Component title)
	{
		super(handler, inventory, title);
	}

	protected boolean showProgress()
	{
		// Passthrough platform: no crafting/processing progress bar.
		return false;
	}
}
