// Stand-in for Forge's Event: the base of every event posted on an IEventBus.
package net.minecraftforge.eventbus.api;

public class Event {
}
