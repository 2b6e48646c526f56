// Stand-in for Minecraft's Fluid: a fluid kind (source or flowing) and the block it is placed as.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;

public class Fluid {
    final boolean source;
    final Supplier<Block> block;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(boolean source, Supplier<Block> block) {
        this.source = source;
        this.block = block;
    }

    public FluidState defaultFluidState() { return defaultState; }
}
