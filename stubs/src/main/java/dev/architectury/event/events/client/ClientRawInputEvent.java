// Stand-in for Architectury's ClientRawInputEvent: MOUSE_SCROLLED runs when the wheel turns in game (no screen open); an interrupting result consumes the scroll (fired by dev.architectury.mixin.MouseHandlerMixin).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.client.Minecraft;

public interface ClientRawInputEvent {
    Event<MouseScrolled> MOUSE_SCROLLED = EventFactory.createEventResult();

    interface MouseScrolled {
        EventResult mouseScrolled(Minecraft client, double amount);
    }
}
