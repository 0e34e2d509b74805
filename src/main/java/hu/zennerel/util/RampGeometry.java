/*
 * Computes collision shapes for a hinged ramp model whose coordinates are in sixteenths of a
 * block. Each part box is cut into 2-unit slices, tilted locally, slid by an extension, swung
 * about the hinge, converted to block units, rotated for the facing, and then split into per-cell
 * shapes keyed by cell offset. Results are kept in three synchronized caches: full shapes and
 * moving-only shapes per facing and progress, and fixed-only shapes per facing. sweep collects
 * every cell the full shape touches over progress 0..DURATION.
 */
package hu.zennerel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Splits the ramp's boxes into per-cell voxel shapes. */
public final class RampGeometry {
    /**
     * Progress runs from 0 to DURATION. At 40, the swing reaches -40 degrees and the extension its
     * full 39 units.
     */
    public static final int DURATION = 40;
    /**
     * FRAME_SIDE, HINGE_Z and FRAME_FRONT_Z equal block positions that cube's conversion produces
     * from model values: x 32 gives 2.5-2=0.5, hinge z -48 gives 3.5-3=0.5, and z 48 gives
     * 3.5+3=6.5.
     */
    public static final double FRAME_SIDE = 0.5;
    public static final double HINGE_Z = 0.5;
    public static final double FRAME_FRONT_Z = 6.5;
    /**
     * Keys are the facing, ":", and the progress, so each distinct progress value passed in adds
     * its own entry.
     */
    private static final Map<String, Map<BlockPos, VoxelShape>> CACHE = new HashMap<>();
    private static final Map<String, Map<BlockPos, VoxelShape>> MOVING = new HashMap<>();
    private static final Map<Direction, Map<BlockPos, VoxelShape>> FIXED = new HashMap<>();
    private RampGeometry() {}

    public static synchronized Map<BlockPos, VoxelShape> cells(Direction facing, int progress) {
        return CACHE.computeIfAbsent(facing + ":" + progress, key -> build(facing, progress, true, true));
    }

    public static synchronized Map<BlockPos, VoxelShape> movingCells(Direction facing, int progress) {
        return MOVING.computeIfAbsent(facing + ":" + progress, key -> build(facing, progress, false, true));
    }

    public static synchronized Map<BlockPos, VoxelShape> fixedCells(Direction facing) {
        // Progress 0 is passed but has no effect, because the moving parts are skipped.
        return FIXED.computeIfAbsent(facing, key -> build(facing, 0, true, false));
    }

    /**
     * Calls cells for all 41 progress values, which fills CACHE for this facing as a side effect.
     */
    public static Set<BlockPos> sweep(Direction facing) {
        Set<BlockPos> result = new HashSet<>();
        for (int i = 0; i <= DURATION; i++) result.addAll(cells(facing, i).keySet());
        return result;
    }

    private static Map<BlockPos, VoxelShape> build(Direction facing, int progress, boolean fixed, boolean moving) {
        List<AABB> boxes = new ArrayList<>();
        if (fixed) {
            cube(boxes, -16, 64, 48, 48, 16, 8, 0, 0, 0, 0, 0, false);
            cube(boxes, -24, 64, -56, 8, 16, 112, 0, 0, 0, 0, 0, false);
            cube(boxes, -16, 64, -56, 48, 16, 8, 0, 0, 0, 0, 0, false);
            cube(boxes, 32, 64, -56, 8, 16, 112, 0, 0, 0, 0, 0, false);
        }
        // At progress 20 the angle is -20 degrees. The extension stays 0 until progress passes
        // 12.5; at progress 26 it is 39*13.5/27.5, about 19.1, and at 40 it is 39.
        double angle = -40.0 * progress / DURATION;
        double extension = 39.0 * Math.max(0.0, (progress - 12.5) / 27.5);
        if (moving) {
            cube(boxes, -16, 72, -48, 48, 8, 96, 0, 0, 0, angle, 0, true);
            // The second and third moving boxes also slide by the extension. The third is
            // additionally tilted 40 degrees about (76.61966, 24.20755) before sliding.
            cube(boxes, -15.9, 72.1, -7, 47.8, 7.8, 35, 0, 0, 0, angle, extension, true);
            cube(boxes, -15.89, 70.72966, 24.21755, 47.78, 5.95515, 4.99375, 40, 76.61966, 24.20755, angle, extension, true);
        }
        Map<BlockPos, VoxelShape> result = new HashMap<>();
        for (AABB original : boxes) {
            AABB b = rotate(original, facing);
            // Cell loops run from floor(min) up to ceil(max - 1e-8) exclusive, so a box ending
            // exactly on a boundary, such as max 1.0, does not claim cell 1. Each piece is clipped
            // to the cell's 0..1 range, and slivers thinner than 1e-7 are dropped.
            for (int x = (int) Math.floor(b.f_82288_); x < Math.ceil(b.f_82291_ - 1.0e-8); x++)
            for (int y = (int) Math.floor(b.f_82289_); y < Math.ceil(b.f_82292_ - 1.0e-8); y++)
            for (int z = (int) Math.floor(b.f_82290_); z < Math.ceil(b.f_82293_ - 1.0e-8); z++) {
                double x0 = Math.max(0, b.f_82288_ - x), y0 = Math.max(0, b.f_82289_ - y), z0 = Math.max(0, b.f_82290_ - z);
                double x1 = Math.min(1, b.f_82291_ - x), y1 = Math.min(1, b.f_82292_ - y), z1 = Math.min(1, b.f_82293_ - z);
                if (x1 - x0 < 1.0e-7 || y1 - y0 < 1.0e-7 || z1 - z0 < 1.0e-7) continue;
                BlockPos pos = new BlockPos(x, y, z);
                // Pieces from different boxes that land in one cell are unioned, then simplified
                // with m_83296_ before the map is made unmodifiable.
                result.merge(pos, Shapes.m_83048_(x0, y0, z0, x1, y1, z1), Shapes::m_83110_);
            }
        }
        result.replaceAll((pos, shape) -> shape.m_83296_());
        return Map.copyOf(result);
    }

    private static void cube(List<AABB> out, double x, double y, double z, double w, double h, double depth,
            double localAngle, double pivotY, double pivotZ, double angle, double extension, boolean moving) {
        // Slicing along z into 2-unit pieces keeps each bounding box close to the tilted surface;
        // one bounding box around a whole rotated part would cover far more space. A depth of
        // 4.99375 gives slices of 2, 2 and 0.99375, and the 1e-8 tolerance prevents a zero-length
        // trailing slice.
        for (double start = z; start < z + depth - 1.0e-8; start += 2.0) {
            double end = Math.min(z + depth, start + 2.0);
            double x0 = Double.POSITIVE_INFINITY;
            double y0 = Double.POSITIVE_INFINITY;
            double z0 = Double.POSITIVE_INFINITY;
            double x1 = Double.NEGATIVE_INFINITY;
            double y1 = Double.NEGATIVE_INFINITY;
            double z1 = Double.NEGATIVE_INFINITY;
            for (int ix = 0; ix < 2; ix++)
                    for (int iy = 0; iy < 2; iy++)
                            for (int iz = 0; iz < 2; iz++) {
                // All eight corners of the slice are transformed, and their minimum and maximum
                // bound the rotated slice.
                double px = x + ix * w, py = y + iy * h, pz = iz == 0 ? start : end;
                double radians = Math.toRadians(localAngle);
                double dy = py - pivotY, dz = pz - pivotZ;
                if (localAngle != 0.0) {
                    py = pivotY + Math.cos(radians) * dy + Math.sin(radians) * dz;
                    pz = pivotZ - Math.sin(radians) * dy + Math.cos(radians) * dz;
                }
                // The extension is added before the swing, so the slide follows the tilted
                // direction. The swing pivot at y 80, z -48 converts to block y 1.0 and z 0.5.
                if (moving) {
                    pz += extension;
                    radians = Math.toRadians(angle);
                    dy = py - 80.0;
                    dz = pz + 48.0;
                    py = 80.0 + Math.cos(radians) * dy + Math.sin(radians) * dz;
                    pz = -48.0 - Math.sin(radians) * dy + Math.cos(radians) * dz;
                }
                // Converting to block units mirrors x about 2.5, shifts y down 4 and shifts z up
                // 3.5. For example, y 64 becomes 0 and z -56 becomes 0.
                px = 2.5 - px / 16.0;
                py = py / 16.0 - 4.0;
                pz = 3.5 + pz / 16.0;
                x0 = Math.min(x0, px);
                y0 = Math.min(y0, py);
                z0 = Math.min(z0, pz);
                x1 = Math.max(x1, px);
                y1 = Math.max(y1, py);
                z1 = Math.max(z1, pz);
            }
            out.add(new AABB(x0, y0, z0, x1, y1, z1));
        }
    }

    /**
     * Rotates about the vertical line through x 0.5, z 0.5. EAST maps (x, z) to (1-z, x), SOUTH to
     * (1-x, 1-z) and WEST to (z, 1-x); any other direction leaves the box unchanged.
     */
    public static AABB rotate(AABB box, Direction facing) {
        return switch (facing) {
            case EAST -> new AABB(1 - box.f_82293_, box.f_82289_, box.f_82288_, 1 - box.f_82290_, box.f_82292_, box.f_82291_);
            case SOUTH -> new AABB(1 - box.f_82291_, box.f_82289_, 1 - box.f_82293_, 1 - box.f_82288_, box.f_82292_, 1 - box.f_82290_);
            case WEST -> new AABB(box.f_82290_, box.f_82289_, 1 - box.f_82291_, box.f_82293_, box.f_82292_, 1 - box.f_82288_);
            default -> box;
        };
    }

}
