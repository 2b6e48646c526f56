// Stand-in for Architectury's BlockEvent: BREAK runs before a player breaks a block (the stand-in does not let a listener stop the break) (fired by dev.architectury.mixin.ServerPlayerGameModeMixin);
// PLACE runs once an entity has placed a block with a block item (dev.architectury.mixin.BlockItemMixin).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import dev.architectury.utils.value.IntValue;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface BlockEvent {
    Event<Break> BREAK = EventFactory.createEventResult();
    Event<Place> PLACE = EventFactory.createEventResult();

    interface Break {
        EventResult breakBlock(Level level, BlockPos pos, BlockState state, ServerPlayer player, @Nullable IntValue xp);
    }

    interface Place {
        EventResult placeBlock(Level level, BlockPos pos, BlockState state, @Nullable Entity placer);
    }
}
