// Stand-in for Minecraft's FeatureFlagSet: a set of enabled experimental features (only vanilla's exists here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {}
}
