// Architectury stand-in's accessor into the client Options: lets KeyMappingRegistry replace the final keyMappings array.
package dev.architectury.mixin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Options.class)
public interface OptionsAccessor {
    @Mutable
    @Accessor("keyMappings")
    void setKeyMappings(KeyMapping[] keyMappings);
}
