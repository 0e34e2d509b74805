// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's named saved data, loaded from or saved to tags.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** Saved tags read back from disk by name, waiting for their first computeIfAbsent. */
    private final Map<String, CompoundTag> stored = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = stored.remove(name);
            data = tag != null ? loader.apply(tag.m_128469_("data")) : factory.get();
            if (data != null) cache.put(name, data);
        }
        return (T) data;
    }

    /** Every data whose contents changed (or all, when everything is asked for), as the tags a save writes. */
    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> saved = new LinkedHashMap<>(stored);
        // Every cached entry is written and marked clean whatever its dirty flag, unlike
        // Minecraft, which writes only data marked dirty and also stores a data version.
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            CompoundTag wrapper = new CompoundTag();
            wrapper.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
            saved.put(entry.getKey(), wrapper);
            entry.getValue().setDirty(false);
        }
        return saved;
    }

    public void load(Map<String, CompoundTag> saved) {
        cache.clear();
        stored.clear();
        stored.putAll(saved);
    }
}
