// Stand-in for the parent mod's MachineShellBlockInit: registers the shell block f_tech:machine_shell.
package uk.co.pelnonia.f_tech.machines.machine_shell;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class MachineShellBlockInit {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create("f_tech", Registries.BLOCK);
    public static final RegistrySupplier<Block> MACHINE_SHELL_BLOCK = BLOCKS.register("machine_shell",
            () -> new MachineShellBlock(BlockBehaviour.Properties.of().strength(0.8f).noOcclusion()));

    private MachineShellBlockInit() {
    }

    public static void register() {
        BLOCKS.register();
    }
}
