// Stand-in for Minecraft's LevelAccessor: a level that schedules ticks and emits sounds and level events.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub leaves out the block and fluid tick lists, game events and neighbour-update methods of
 * Minecraft's LevelAccessor.
 */
public interface LevelAccessor extends LevelReader {
    void scheduleTick(BlockPos pos, Block block, int delay);

    RandomSource getRandom();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void levelEvent(Player player, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
}
