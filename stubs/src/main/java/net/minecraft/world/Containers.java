// Stand-in for Minecraft's Containers: spills a container's items into the level as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++)
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
    }

    /** Spawns the stack in random chunks of 10..30 at a random point of the block cell, with a small random push. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource r = level.getRandom();
        double w = 0.25, span = 1 - w;
        double px = Math.floor(x) + r.nextDouble() * span + w / 2, py = Math.floor(y) + r.nextDouble() * span, pz = Math.floor(z) + r.nextDouble() * span + w / 2;
        while (!stack.isEmpty()) {
            ItemEntity item = new ItemEntity(level, px, py, pz, stack.split(r.nextInt(21) + 10));
            item.setDeltaMovement(r.nextGaussian() * 0.05, r.nextGaussian() * 0.05 + 0.2, r.nextGaussian() * 0.05);
            level.addFreshEntity(item);
        }
    }
}
