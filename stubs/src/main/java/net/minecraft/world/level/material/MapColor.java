// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    /**
     * Only twelve of Minecraft's map colours exist here, with no lookup by id.
     */
    public static final MapColor NONE = new MapColor(0, 0), GRASS = new MapColor(1, 0x7FB238), SAND = new MapColor(2, 0xF7E9A3),
        FIRE = new MapColor(4, 0xFF0000), ICE = new MapColor(5, 0xA0A0FF), METAL = new MapColor(6, 0xA7A7A7), PLANT = new MapColor(7, 0x007C00),
        DIRT = new MapColor(10, 0x976D4D), STONE = new MapColor(11, 0x707070), WATER = new MapColor(12, 0x4040FF),
        WOOD = new MapColor(13, 0x8F7748), DIAMOND = new MapColor(31, 0x5CDBD5);
    public final int id, col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
