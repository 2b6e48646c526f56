// Stand-in for Fabric Loader's FabricLoader: which mods the loader stand-in found (ids and provided ids of every fabric.mod.json).
package net.fabricmc.loader.api;

import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    public final Set<String> mods = new HashSet<>();

    public static FabricLoader getInstance() { return INSTANCE; }
}
