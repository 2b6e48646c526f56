// Stand-in for Minecraft's FluidState: the fluid in a block space (empty, a source or flowing).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return type.source; }
    public boolean is(Fluid fluid) { return type == fluid; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(type); }
    public BlockState createLegacyBlock() { return type.block.get().defaultBlockState(); }

    /** How high the fluid stands in its block: 8/9 for a full one, a whole block under the same fluid. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0;
        Fluid above = level.getFluidState(pos.above()).getType();
        return above.block.get() == type.block.get() ? 1.0F : 8 / 9.0F;
    }
}
