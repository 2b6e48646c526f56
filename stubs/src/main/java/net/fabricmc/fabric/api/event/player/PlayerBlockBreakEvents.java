// Stand-in for Fabric API's PlayerBlockBreakEvents: AFTER fires when ServerPlayerGameMode.destroyBlock succeeded (ServerPlayerGameModeMixin).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Only AFTER exists here; Fabric API also has BEFORE, which can cancel a break, and CANCELED.
 */
public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() {}

    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class, hs -> (level, player, pos, state, be) -> {
        for (After h : hs) h.afterBlockBreak(level, player, pos, state, be);
    });

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity);
    }
}
