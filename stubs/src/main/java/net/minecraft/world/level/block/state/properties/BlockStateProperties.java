// Stand-in for Minecraft's BlockStateProperties: the shared vanilla block-state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /**
     * Values run north, south, west, east here; vanilla uses the horizontal plane's north, east,
     * south, west.
     */
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final IntegerProperty AGE_3 = IntegerProperty.create("age", 0, 3);
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
}
