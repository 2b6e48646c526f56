// Stand-in for Architectury's KeyMappingRegistry (Fabric path): key mappings registered at client init join the client options' key mappings when the options are made.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingRegistry {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        if (Minecraft.getInstance() != null) throw new IllegalStateException("Key mapping registered after the client started: " + mapping.getName());
        MAPPINGS.add(mapping);
    }

    // Called by dev.architectury.mixin.OptionsMixin when the client options are made.
    public static KeyMapping[] withRegistered(KeyMapping[] vanilla) {
        KeyMapping[] all = Arrays.copyOf(vanilla, vanilla.length + MAPPINGS.size());
        for (int i = 0; i < MAPPINGS.size(); i++) all[vanilla.length + i] = MAPPINGS.get(i);
        return all;
    }
}
