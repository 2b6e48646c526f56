// Stand-in for the parent mod's AbstractMachineBlockItem: the item that places a machine block.
package uk.co.pelnonia.f_tech.machines.abstract_machine;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class AbstractMachineBlockItem extends BlockItem {
    public AbstractMachineBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
