/*
 * Returns cached immutable box shapes so that animation frames asking for the same bounds do not
 * rebuild them. Each thread has a 512-slot table indexed by a hash of the six bounds, with one
 * entry per slot.
 */
package hu.zennerel.util;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Reuses immutable voxel shapes across animation frames. */
public final class DoorShapeCache {
    private record Entry(double x0, double y0, double z0, double x1, double y1, double z1, VoxelShape shape) {}
    private static final ThreadLocal<Entry[]> CACHE = ThreadLocal.withInitial(() -> new Entry[512]);

    private DoorShapeCache() {}

    public static VoxelShape blockBox(double x0, double y0, double z0, double x1, double y1, double z1) {
        // Converts pixel units to block units, for example 8 becomes 0.5.
        return box(x0 / 16.0D, y0 / 16.0D, z0 / 16.0D, x1 / 16.0D, y1 / 16.0D, z1 / 16.0D);
    }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        long hash = Double.doubleToLongBits(x0);
        hash = 31 * hash + Double.doubleToLongBits(y0);
        hash = 31 * hash + Double.doubleToLongBits(z0);
        hash = 31 * hash + Double.doubleToLongBits(x1);
        hash = 31 * hash + Double.doubleToLongBits(y1);
        hash = 31 * hash + Double.doubleToLongBits(z1);
        // The final mixing steps spread the high bits into the low nine, which become the slot
        // number from 0 to 511.
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        int slot = (int) hash & 511;
        Entry[] cache = CACHE.get();
        Entry entry = cache[slot];
        // A colliding key simply overwrites the slot, so a hit requires all six bounds to match
        // exactly.
        if (entry != null && entry.x0 == x0 && entry.y0 == y0 && entry.z0 == z0
                && entry.x1 == x1 && entry.y1 == y1 && entry.z1 == z1) return entry.shape;
        VoxelShape shape = Shapes.m_83048_(x0, y0, z0, x1, y1, z1);
        cache[slot] = new Entry(x0, y0, z0, x1, y1, z1, shape);
        return shape;
    }
}
