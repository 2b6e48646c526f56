// Stand-in for Forge's FMLClientSetupEvent: mod-bus event for client setup (screens, renderers).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
