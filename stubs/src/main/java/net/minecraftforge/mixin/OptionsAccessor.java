// Forge stand-in's accessor into the client Options: stands for Forge's access transformer that makes keyMappings writable.
package net.minecraftforge.mixin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Options.class)
public interface OptionsAccessor {
    @Mutable
    @Accessor("keyMappings")
    void setForgeKeyMappings(KeyMapping[] keyMappings);
}
