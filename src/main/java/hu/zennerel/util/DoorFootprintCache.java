/*
 * Keeps, for each thread, up to 64 footprints built for an origin, facing and pose. On a miss it
 * runs the caller's builder and caches the result.
 */
package hu.zennerel.util;

import java.util.LinkedHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Bounded per-thread reuse for collision footprint collections. */
public final class DoorFootprintCache<T> {
    private record Key(BlockPos origin, Direction facing, int pose) {}

    private final ThreadLocal<LinkedHashMap<Key, T>> cache = ThreadLocal.withInitial(() -> new LinkedHashMap<>(16, 0.75F, true));

    public T get(BlockPos origin, Direction facing, int pose, Supplier<T> build) {
        LinkedHashMap<Key, T> entries = cache.get();
        Key key = new Key(origin.m_7949_(), facing, pose);
        T value = entries.get(key);
        if (value != null) return value;
        value = build.get();
        // The map is in access order, so its first key is the least recently used one. That key is
        // evicted before the next insert once 64 entries exist.
        if (entries.size() >= 64) entries.remove(entries.keySet().iterator().next());
        entries.put(key, value);
        return value;
    }
}
