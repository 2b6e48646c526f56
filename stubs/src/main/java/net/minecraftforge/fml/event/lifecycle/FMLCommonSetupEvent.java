// Stand-in for Forge's FMLCommonSetupEvent: mod-bus event after registration, on both sides.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
