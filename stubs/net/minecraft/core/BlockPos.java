// Stand-in for Minecraft's net.minecraft.core.BlockPos: only the members this mod calls, worked out from its callers.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** An immutable block position. Packs into a long as 26 bits x, 26 bits z, 12 bits y. */
public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The position packed into one long (see {@link #m_121882_}). */
    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    /** Packs x, y, z into one long; {@link #m_122022_} reverses it. */
    public static long m_121882_(int x, int y, int z) {
        long mask = (1L << XZ_BITS) - 1;
        return ((x & mask) << (XZ_BITS + Y_BITS)) | ((z & mask) << Y_BITS) | (y & ((1L << Y_BITS) - 1));
    }

    /** Unpacks a long made by {@link #m_121882_}. */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int z = (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    /** The block containing the given point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Every position in the box spanned by two corners, both included, x fastest then y then z. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int minX = Math.min(a.m_123341_(), b.m_123341_());
        int minY = Math.min(a.m_123342_(), b.m_123342_());
        int minZ = Math.min(a.m_123343_(), b.m_123343_());
        int sizeX = Math.max(a.m_123341_(), b.m_123341_()) - minX + 1;
        int sizeY = Math.max(a.m_123342_(), b.m_123342_()) - minY + 1;
        int sizeZ = Math.max(a.m_123343_(), b.m_123343_()) - minZ + 1;
        long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                int x = (int) (i % sizeX);
                int y = (int) (i / sizeX % sizeY);
                int z = (int) (i / sizeX / sizeY);
                return new BlockPos(minX + x, minY + y, minZ + z);
            }
        };
    }

    /** This position moved by the given amounts. */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** This position plus another. */
    public BlockPos m_121955_(Vec3i offset) {
        return m_7918_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
    }

    /** This position minus another. */
    public BlockPos m_121996_(Vec3i offset) {
        return m_7918_(-offset.m_123341_(), -offset.m_123342_(), -offset.m_123343_());
    }

    /** The neighbour on the given side. */
    public BlockPos m_121945_(Direction direction) {
        return m_5484_(direction, 1);
    }

    /** The position the given number of steps towards the given side. */
    public BlockPos m_5484_(Direction direction, int steps) {
        return m_7918_(direction.m_122429_() * steps, direction.m_122430_() * steps, direction.m_122431_() * steps);
    }

    /** One block up. */
    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    /** The given number of blocks up. */
    public BlockPos m_6630_(int steps) {
        return m_7918_(0, steps, 0);
    }

    /** One block down. */
    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    /** The given number of blocks down. */
    public BlockPos m_6625_(int steps) {
        return m_7918_(0, -steps, 0);
    }

    /** An immutable copy; this stand-in's positions are always immutable. */
    public BlockPos m_7949_() {
        return this;
    }
}
