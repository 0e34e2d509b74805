// Stand-in for Minecraft's net.minecraft.core.Registry: only the members this mod calls, worked out from its callers.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id, iterated in registration order. */
public interface Registry<T> extends Iterable<T> {
    /** Id of a registered value, or null. */
    ResourceLocation m_7981_(T value);

    /** Value registered under id, or null. */
    T m_7745_(ResourceLocation id);

    /** Whether anything is registered under id. */
    boolean m_7804_(ResourceLocation id);

    /** The key naming this registry. */
    ResourceKey<? extends Registry<T>> key();

    /** Adds value under id and returns it; an id or value registered twice throws IllegalStateException. */
    <V extends T> V register(ResourceLocation id, V value);

    /** Every id, in registration order. */
    Set<ResourceLocation> keySet();
}
