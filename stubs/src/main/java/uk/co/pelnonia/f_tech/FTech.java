// Stand-in for the parent mod's entry point (a mod of its own, id f_tech, on both loaders): registers its machine shell block.
package uk.co.pelnonia.f_tech;

import dev.architectury.platform.Platform;
import net.fabricmc.api.ModInitializer;
import net.minecraftforge.fml.common.Mod;
import uk.co.pelnonia.f_tech.machines.machine_shell.MachineShellBlockInit;

@Mod("f_tech")
public final class FTech implements ModInitializer {
    // Forge builds the @Mod class; Fabric builds it and then calls onInitialize.
    public FTech() {
        if (Platform.isForge()) onInitialize();
    }

    @Override
    public void onInitialize() {
        MachineShellBlockInit.register();
    }
}
