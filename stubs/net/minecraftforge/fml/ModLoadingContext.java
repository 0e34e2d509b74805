// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: only the members this mod calls, worked out from its callers.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static ModLoadingContext current;

    private final String modId;

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    /** The context of the mod being constructed. */
    public static ModLoadingContext get() {
        if (current == null)
            throw new IllegalStateException("No mod is being loaded");
        return current;
    }

    /** Makes a fresh context for the given mod the current one; FMLJavaModLoadingContext.begin calls it. */
    public static ModLoadingContext begin(String modId) {
        current = new ModLoadingContext(modId);
        return current;
    }

    /** Records the spec as this mod's config of the given type; ModConfig.loadAll reads it from its file. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ModConfig.add(new ModConfig(type, spec, modId));
    }
}
