// Stand-in for Minecraft's BlockBehaviour: a block's settings (Properties: hardness, sound, collision, replaceable,
// tool need, loot) and the per-state hooks blocks override.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    public final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}

    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Here a block flagged as air gets an empty shape from this base method; vanilla's base
        // method always gives a full block and leaves empty shapes to the blocks that override it.
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? getShape(state, level, pos) : Shapes.empty();
    }

    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    public SoundType getSoundType(BlockState state) { return properties.soundType; }

    public static class Properties {
        public boolean hasCollision = true, canOcclude = true, requiresCorrectToolForDrops, replaceable, isAir, noLootTable;
        public float destroyTime, explosionResistance, friction = 0.6F;
        public SoundType soundType = SoundType.STONE;
        public MapColor mapColor = MapColor.NONE;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties strength(float hardness, float resistance) { destroyTime = hardness; explosionResistance = Math.max(0, resistance); return this; }
        public Properties instabreak() { return strength(0.0F); }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties friction(float f) { friction = f; return this; }
    }
}
