// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: only the members this mod calls, worked out from its callers.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import net.minecraft.world.phys.AABB;

/**
 * An exact, immutable union of boxes: sorted grid lines on each axis split space into cells, and a
 * bit per cell says whether the cell is filled. The empty shape has no grid lines at all.
 */
public class VoxelShape {
    final double[] xs;
    final double[] ys;
    final double[] zs;
    final BitSet filled;

    VoxelShape(double[] xs, double[] ys, double[] zs, BitSet filled) {
        this.xs = xs;
        this.ys = ys;
        this.zs = zs;
        this.filled = filled;
    }

    int sizeX() {
        return Math.max(0, xs.length - 1);
    }

    int sizeY() {
        return Math.max(0, ys.length - 1);
    }

    int sizeZ() {
        return Math.max(0, zs.length - 1);
    }

    int index(int i, int j, int k) {
        return (i * sizeY() + j) * sizeZ() + k;
    }

    /** True when no cell is filled. */
    public boolean m_83281_() {
        return filled.isEmpty();
    }

    /** The smallest box around the shape; throws UnsupportedOperationException for an empty shape. */
    public AABB m_83215_() {
        if (m_83281_()) throw new UnsupportedOperationException("No bounds for empty shape.");
        int minI = Integer.MAX_VALUE, minJ = Integer.MAX_VALUE, minK = Integer.MAX_VALUE;
        int maxI = -1, maxJ = -1, maxK = -1;
        for (int n = filled.nextSetBit(0); n >= 0; n = filled.nextSetBit(n + 1)) {
            int k = n % sizeZ();
            int j = n / sizeZ() % sizeY();
            int i = n / sizeZ() / sizeY();
            minI = Math.min(minI, i);
            minJ = Math.min(minJ, j);
            minK = Math.min(minK, k);
            maxI = Math.max(maxI, i);
            maxJ = Math.max(maxJ, j);
            maxK = Math.max(maxK, k);
        }
        return new AABB(xs[minI], ys[minJ], zs[minK], xs[maxI + 1], ys[maxJ + 1], zs[maxK + 1]);
    }

    /** The shape moved by (dx, dy, dz). */
    public VoxelShape m_83216_(double dx, double dy, double dz) {
        if (m_83281_()) return this;
        return new VoxelShape(shift(xs, dx), shift(ys, dy), shift(zs, dz), filled);
    }

    private static double[] shift(double[] lines, double by) {
        double[] out = new double[lines.length];
        for (int n = 0; n < lines.length; n++) out[n] = lines[n] + by + 0.0;
        return out;
    }

    /**
     * The same volume on the fewest grid lines: empty border slabs are dropped and neighbouring
     * slabs with equal content are merged.
     */
    public VoxelShape m_83296_() {
        if (m_83281_()) return Shapes.m_83040_();
        int nx = sizeX(), ny = sizeY(), nz = sizeZ();
        boolean[] keepX = new boolean[nx + 1];
        boolean[] keepY = new boolean[ny + 1];
        boolean[] keepZ = new boolean[nz + 1];
        for (int i = 0; i <= nx; i++) {
            for (int j = 0; j < ny && !keepX[i]; j++) {
                for (int k = 0; k < nz && !keepX[i]; k++) {
                    keepX[i] = get(i - 1, j, k) != get(i, j, k);
                }
            }
        }
        for (int j = 0; j <= ny; j++) {
            for (int i = 0; i < nx && !keepY[j]; i++) {
                for (int k = 0; k < nz && !keepY[j]; k++) {
                    keepY[j] = get(i, j - 1, k) != get(i, j, k);
                }
            }
        }
        for (int k = 0; k <= nz; k++) {
            for (int i = 0; i < nx && !keepZ[k]; i++) {
                for (int j = 0; j < ny && !keepZ[k]; j++) {
                    keepZ[k] = get(i, j, k - 1) != get(i, j, k);
                }
            }
        }
        double[] ox = kept(xs, keepX), oy = kept(ys, keepY), oz = kept(zs, keepZ);
        int[] fromX = firstCells(keepX), fromY = firstCells(keepY), fromZ = firstCells(keepZ);
        VoxelShape result = new VoxelShape(ox, oy, oz, new BitSet());
        for (int i = 0; i < ox.length - 1; i++) {
            for (int j = 0; j < oy.length - 1; j++) {
                for (int k = 0; k < oz.length - 1; k++) {
                    if (get(fromX[i], fromY[j], fromZ[k])) result.filled.set(result.index(i, j, k));
                }
            }
        }
        return result;
    }

    /** Whether cell (i, j, k) is filled; cells outside the grid are empty. */
    boolean get(int i, int j, int k) {
        if (i < 0 || j < 0 || k < 0 || i >= sizeX() || j >= sizeY() || k >= sizeZ()) return false;
        return filled.get(index(i, j, k));
    }

    private static double[] kept(double[] lines, boolean[] keep) {
        int count = 0;
        for (boolean b : keep) if (b) count++;
        double[] out = new double[count];
        int n = 0;
        for (int i = 0; i < lines.length; i++) if (keep[i]) out[n++] = lines[i];
        return out;
    }

    /** For each cell between kept lines, the first old cell it covers. */
    private static int[] firstCells(boolean[] keep) {
        int[] out = new int[keep.length];
        int n = 0;
        for (int i = 0; i < keep.length; i++) if (keep[i]) out[n++] = i;
        return Arrays.copyOf(out, Math.max(0, n - 1));
    }

    /** The shape as a list of disjoint boxes, neighbouring cells merged greedily. */
    public List<AABB> m_83299_() {
        List<AABB> boxes = new ArrayList<>();
        m_83286_((minX, minY, minZ, maxX, maxY, maxZ) -> boxes.add(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
        return boxes;
    }

    /** Calls the consumer with the bounds of each box of {@link #m_83299_()}. */
    public void m_83286_(BoxConsumer consumer) {
        VoxelShape shape = m_83296_();
        BitSet left = (BitSet) shape.filled.clone();
        int nx = shape.sizeX(), ny = shape.sizeY(), nz = shape.sizeZ();
        for (int n = left.nextSetBit(0); n >= 0; n = left.nextSetBit(n + 1)) {
            int k0 = n % nz;
            int j0 = n / nz % ny;
            int i0 = n / nz / ny;
            int k1 = k0 + 1;
            while (k1 < nz && left.get(shape.index(i0, j0, k1))) k1++;
            int j1 = j0 + 1;
            while (j1 < ny && all(left, shape, i0, i0 + 1, j1, j1 + 1, k0, k1)) j1++;
            int i1 = i0 + 1;
            while (i1 < nx && all(left, shape, i1, i1 + 1, j0, j1, k0, k1)) i1++;
            for (int i = i0; i < i1; i++) {
                for (int j = j0; j < j1; j++) {
                    left.clear(shape.index(i, j, k0), shape.index(i, j, k1 - 1) + 1);
                }
            }
            consumer.consume(shape.xs[i0], shape.ys[j0], shape.zs[k0], shape.xs[i1], shape.ys[j1], shape.zs[k1]);
        }
    }

    private static boolean all(BitSet bits, VoxelShape shape, int i0, int i1, int j0, int j1, int k0, int k1) {
        for (int i = i0; i < i1; i++) {
            for (int j = j0; j < j1; j++) {
                for (int k = k0; k < k1; k++) {
                    if (!bits.get(shape.index(i, j, k))) return false;
                }
            }
        }
        return true;
    }

    /** Receives one box as min and max corners. */
    @FunctionalInterface
    public interface BoxConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }

    @Override
    public String toString() {
        return "VoxelShape" + m_83299_();
    }
}
