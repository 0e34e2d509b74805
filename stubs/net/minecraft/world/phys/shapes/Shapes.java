// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes: only the members this mod calls, worked out from its callers.
package net.minecraft.world.phys.shapes;

import java.util.Arrays;
import java.util.BitSet;
import net.minecraft.world.phys.AABB;

/** Factories and boolean operations for {@link VoxelShape}. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(new double[0], new double[0], new double[0], new BitSet());
    private static final VoxelShape BLOCK = m_83048_(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    /** The empty shape. */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** The full block 0..1 on every axis. */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** One box from min and max corners (block units); a box with no volume gives the empty shape. */
    public static VoxelShape m_83048_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Only boxes with no volume at all come out empty here; Minecraft also treats a side
        // shorter than 1.0E-7 as empty, and its box factory throws when a min exceeds its max.
        if (!(minX < maxX && minY < maxY && minZ < maxZ)) return EMPTY;
        BitSet filled = new BitSet();
        filled.set(0);
        // + 0.0 turns -0.0 into 0.0 so equal lines always compare equal
        return new VoxelShape(new double[] {minX + 0.0, maxX + 0.0}, new double[] {minY + 0.0, maxY + 0.0},
                new double[] {minZ + 0.0, maxZ + 0.0}, filled);
    }

    /** One box from an AABB. */
    public static VoxelShape m_83064_(AABB box) {
        return m_83048_(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_);
    }

    /** Union of two shapes. */
    public static VoxelShape m_83110_(VoxelShape first, VoxelShape second) {
        return m_83113_(first, second, BooleanOp.f_82695_);
    }

    /** Union of all given shapes. */
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) {
        VoxelShape result = first;
        for (VoxelShape other : others) result = m_83148_(result, other, BooleanOp.f_82695_);
        return result.m_83296_();
    }

    /** Combines two shapes with the op and optimizes the result. */
    public static VoxelShape m_83113_(VoxelShape first, VoxelShape second, BooleanOp op) {
        return m_83148_(first, second, op).m_83296_();
    }

    /** Combines two shapes with the op on their joint grid, without merging cells. */
    public static VoxelShape m_83148_(VoxelShape first, VoxelShape second, BooleanOp op) {
        Joint joint = new Joint(first, second, op);
        VoxelShape result = new VoxelShape(joint.xs, joint.ys, joint.zs, new BitSet());
        for (int i = 0; i < result.sizeX(); i++) {
            for (int j = 0; j < result.sizeY(); j++) {
                for (int k = 0; k < result.sizeZ(); k++) {
                    if (joint.at(i, j, k)) result.filled.set(result.index(i, j, k));
                }
            }
        }
        return result;
    }

    /** Whether combining the two shapes with the op leaves any volume. */
    public static boolean m_83157_(VoxelShape first, VoxelShape second, BooleanOp op) {
        Joint joint = new Joint(first, second, op);
        for (int i = 0; i < joint.xs.length - 1; i++) {
            for (int j = 0; j < joint.ys.length - 1; j++) {
                for (int k = 0; k < joint.zs.length - 1; k++) {
                    if (joint.at(i, j, k)) return true;
                }
            }
        }
        return false;
    }

    /** The grid made of both shapes' lines, with each joint cell mapped back to a cell of each shape. */
    private static final class Joint {
        final VoxelShape first;
        final VoxelShape second;
        final BooleanOp op;
        final double[] xs, ys, zs;
        final int[] firstX, firstY, firstZ, secondX, secondY, secondZ;

        Joint(VoxelShape first, VoxelShape second, BooleanOp op) {
            if (op.apply(false, false)) {
                throw new IllegalArgumentException("An op that fills space outside both shapes has no finite result");
            }
            this.first = first;
            this.second = second;
            this.op = op;
            xs = merge(first.xs, second.xs);
            ys = merge(first.ys, second.ys);
            zs = merge(first.zs, second.zs);
            firstX = cells(xs, first.xs);
            firstY = cells(ys, first.ys);
            firstZ = cells(zs, first.zs);
            secondX = cells(xs, second.xs);
            secondY = cells(ys, second.ys);
            secondZ = cells(zs, second.zs);
        }

        boolean at(int i, int j, int k) {
            return op.apply(first.get(firstX[i], firstY[j], firstZ[k]), second.get(secondX[i], secondY[j], secondZ[k]));
        }

        private static double[] merge(double[] a, double[] b) {
            double[] all = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, all, a.length, b.length);
            return Arrays.stream(all).sorted().distinct().toArray();
        }

        /** For each cell of the merged lines, the cell of the own lines containing it, or -1 outside. */
        private static int[] cells(double[] merged, double[] own) {
            int[] out = new int[Math.max(0, merged.length - 1)];
            for (int i = 0; i < out.length; i++) {
                int at = Arrays.binarySearch(own, merged[i]);
                int cell = at >= 0 ? at : -at - 2;
                out[i] = cell < own.length - 1 ? cell : -1;
            }
            return out;
        }
    }
}
