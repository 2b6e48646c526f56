// Stand-in for Forge's FMLEnvironment: the physical side the game runs on (the mixin host's side: CLIENT unless -Dmixinhost.side=SERVER).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = "SERVER".equals(System.getProperty("mixinhost.side")) ? Dist.DEDICATED_SERVER : Dist.CLIENT;

    private FMLEnvironment() {
    }
}
