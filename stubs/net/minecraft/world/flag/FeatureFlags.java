// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /** The vanilla feature set. */
    public static final FeatureFlagSet f_244332_ = new FeatureFlagSet();
}
