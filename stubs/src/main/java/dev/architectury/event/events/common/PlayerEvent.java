// Stand-in for Architectury's PlayerEvent: PLAYER_QUIT runs when a player leaves the server (fired by dev.architectury.mixin.PlayerListMixin).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

public interface PlayerEvent {
    Event<PlayerQuit> PLAYER_QUIT = EventFactory.createLoop();

    interface PlayerQuit {
        void quit(ServerPlayer player);
    }
}
