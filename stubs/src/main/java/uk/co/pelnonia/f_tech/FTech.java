// Stand-in for the parent mod's entry point (a mod of its own, id f_tech, on both loaders): registers its machine shell block.
package uk.co.pelnonia.f_tech;

import dev.architectury.platform.Platform;
import dev.architectury.platform.forge.EventBuses;
import net.fabricmc.api.ModInitializer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import uk.co.pelnonia.f_tech.machines.machine_shell.MachineShellBlockInit;

@Mod("f_tech")
public final class FTech implements ModInitializer {
    // Forge builds the @Mod class; Fabric builds it and then calls onInitialize.
    public FTech() {
        if (!Platform.isForge()) return;
        EventBuses.registerModEventBus("f_tech", FMLJavaModLoadingContext.get().getModEventBus());
        onInitialize();
    }

    @Override
    public void onInitialize() {
        MachineShellBlockInit.register();
    }
}
