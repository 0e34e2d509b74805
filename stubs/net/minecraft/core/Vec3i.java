// Stand-in for Minecraft's net.minecraft.core.Vec3i: only the members this mod calls, worked out from its callers.
package net.minecraft.core;

/** An immutable integer triple; the base of BlockPos. */
public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** x coordinate. */
    public int m_123341_() {
        return x;
    }

    /** y coordinate. */
    public int m_123342_() {
        return y;
    }

    /** z coordinate. */
    public int m_123343_() {
        return z;
    }

    /** Squared euclidean distance to another position. */
    public double m_123331_(Vec3i other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Manhattan distance to another position. */
    public int m_123333_(Vec3i other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) + Math.abs(z - other.z);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /** Orders by y, then z, then x. */
    @Override
    public int compareTo(Vec3i other) {
        if (y != other.y) return Integer.compare(y, other.y);
        if (z != other.z) return Integer.compare(z, other.z);
        return Integer.compare(x, other.x);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
