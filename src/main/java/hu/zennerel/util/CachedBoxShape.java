/*
 * Remembers a single box VoxelShape. get rebuilds it only when one of the six bounds differs from
 * the previous call, so repeated calls with equal bounds return the same instance.
 */
package hu.zennerel.util;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Caches the VoxelShape of the last requested box. */
public final class CachedBoxShape {
    private VoxelShape shape;
    private double x0, y0, z0, x1, y1, z1;

    public VoxelShape get(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Bounds are compared exactly as doubles. Any difference, however small, builds a new
        // shape and replaces the cached one.
        if (shape == null || x0 != minX || y0 != minY || z0 != minZ
                || x1 != maxX || y1 != maxY || z1 != maxZ) {
            shape = Shapes.m_83048_(minX, minY, minZ, maxX, maxY, maxZ);
            x0 = minX; y0 = minY; z0 = minZ;
            x1 = maxX; y1 = maxY; z1 = maxZ;
        }
        return shape;
    }
}
