/*
 * Turns a 2×2 hatch laid flat on the floor into its wall-mounted form. base lists the four
 * footprint offsets for floor or wall mounting, and placementOrigins inverts them to find the
 * origins whose footprint covers a clicked block. cells rotates per-cell floor collision boxes
 * upright, mirrors them for the directions reverse picks, and cuts the result back into per-block
 * shapes; selection gives a fixed thin slab as the outline.
 */
package hu.zennerel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HatchWallMount {
    private HatchWallMount() {
    }

    /**
     * Each origin is clicked minus one footprint offset, so the footprint placed at any of them
     * covers the clicked block; e.g. on the floor, clicked (10,64,10) yields (10,64,10),
     * (10,64,9), (9,64,10) and (9,64,9).
     */
    public static List<BlockPos> placementOrigins(BlockPos clicked, boolean wall, Direction facing) {
        List<BlockPos> result = new ArrayList<>();
        for (BlockPos offset : base(wall, facing)) {
            result.add(clicked.m_121996_(offset));
        }
        return result;
    }

    public static boolean reverse(Direction facing) {
        return facing == Direction.SOUTH || facing == Direction.EAST;
    }

    /**
     * Order is outer index then inner. For wall mounting the inner index becomes height, and the
     * outer index runs along z when facing lies on the X axis, otherwise along x.
     */
    public static List<BlockPos> base(boolean wall, Direction facing) {
        List<BlockPos> result = new ArrayList<>();
        for (var x = 0; x < 2; x++) {
            for (var z = 0; z < 2; z++) {
                result.add(!wall ? new BlockPos(x, 0, z)
                        : facing.m_122434_() == Direction.Axis.X ? new BlockPos(0, z, x) : new BlockPos(x, z, 0));
            }
        }
        return result;
    }

    /**
     * A slab 0.2375 thick spanning the whole block, laid across the facing axis; it is the same
     * for both directions of an axis.
     */
    public static VoxelShape selection(Direction facing) {
        return facing.m_122434_() == Direction.Axis.X
                ? Shapes.m_83048_(0.31875D, 0.0D, 0.0D, 0.55625D, 1.0D, 1.0D)
                : Shapes.m_83048_(0.0D, 0.0D, 0.31875D, 1.0D, 1.0D, 0.55625D);
    }

    public static Map<BlockPos, VoxelShape> cells(Map<BlockPos, VoxelShape> source, Direction facing) {
        Map<BlockPos, VoxelShape> result = new HashMap<>();
        source.forEach((cell, shape) -> {
            for (AABB local : shape.m_83299_()) {
                // Moves the box by its floor cell into one shared frame. For X-axis facings the
                // rotation below turns height into depth measured back from 1.35625, y into z's
                // place and x mirrored across 2; a height of 0.8..1 lands at depth
                // 0.35625..0.55625.
                AABB b = local.m_82338_(cell);
                // Rotate the floor-mounted shape upright against the wall
                AABB t = facing.m_122434_() == Direction.Axis.X
                        ? new AABB(1.35625D - b.f_82292_, b.f_82290_, 2.0D - b.f_82291_, 1.35625D - b.f_82289_, b.f_82293_, 2.0D - b.f_82288_)
                        : new AABB(b.f_82288_, b.f_82290_, 1.35625D - b.f_82292_, b.f_82291_, b.f_82293_, 1.35625D - b.f_82289_);
                // Mirrors depth about 0.875 and the two-block span about 2, swapping minimum and
                // maximum to keep each box ordered; depth 0.35625..0.55625 becomes
                // 0.31875..0.51875.
                if (reverse(facing)) {
                    boolean axisX = facing.m_122434_() == Direction.Axis.X;
                    double sx = axisX ? 0.875D : 2.0D;
                    double sz = axisX ? 2.0D : 0.875D;
                    t = new AABB(sx - t.f_82291_, t.f_82289_, sz - t.f_82293_, sx - t.f_82288_, t.f_82292_, sz - t.f_82290_);
                }
                // Split the box into per-block pieces
                for (var x = (int) Math.floor(t.f_82288_ + 1.0E-8D); x < (int) Math.ceil(t.f_82291_ - 1.0E-8D); x++) {
                    for (var y = (int) Math.floor(t.f_82289_ + 1.0E-8D); y < (int) Math.ceil(t.f_82292_ - 1.0E-8D); y++) {
                        for (var z = (int) Math.floor(t.f_82290_ + 1.0E-8D); z < (int) Math.ceil(t.f_82293_ - 1.0E-8D); z++) {
                            // Each piece is clipped to its block's local 0..1 range, and pieces
                            // landing in the same block are unioned.
                            VoxelShape cut = Shapes.m_83048_(Math.max(0D, t.f_82288_ - x), Math.max(0D, t.f_82289_ - y), Math.max(0D, t.f_82290_ - z),
                                    Math.min(1D, t.f_82291_ - x), Math.min(1D, t.f_82292_ - y), Math.min(1D, t.f_82293_ - z));
                            result.merge(new BlockPos(x, y, z), cut, Shapes::m_83110_);
                        }
                    }
                }
            }
        });
        // Shapes are optimized only after all unions, and the returned map is an unmodifiable
        // copy.
        result.replaceAll((p, s) -> s.m_83296_());
        return Map.copyOf(result);
    }
}
