// Stand-in for Architectury's KeyMappingRegistry: adds a key mapping to the client options' key mappings (Fabric path).
package dev.architectury.registry.client.keymappings;

import dev.architectury.mixin.OptionsAccessor;
import java.util.Arrays;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        Options options = Minecraft.getInstance().options;
        KeyMapping[] all = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        all[all.length - 1] = mapping;
        ((OptionsAccessor) options).setKeyMappings(all);
    }
}
