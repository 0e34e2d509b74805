// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry: only the members this mod calls, worked out from its callers.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** Forge's handle on one of the game's registries (the one in BuiltInRegistries with this key). */
public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();
}
