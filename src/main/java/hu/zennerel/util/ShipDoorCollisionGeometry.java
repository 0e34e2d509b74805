/*
 * Precomputes, for each horizontal facing, the collision shape of an open Ship Door, broken into
 * per-block cells relative to the door's origin. Six base boxes are turned by quarter turns for
 * each facing, cut into the cells they overlap, and pieces that fall in the same cell are
 * combined. openShape looks up one cell's piece, and extraCells lists every occupied cell outside
 * the origin column in a fixed order.
 */
package hu.zennerel.util;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-cell collision shapes of an open Ship Door for each horizontal facing. */
public final class ShipDoorCollisionGeometry {
    private static final Map<Direction, Map<BlockPos, VoxelShape>> OPEN = new EnumMap<>(Direction.class);
    private static final Map<Direction, List<BlockPos>> EXTRA = new EnumMap<>(Direction.class);

    static {
        // These are the unturned boxes: rotate applies zero turns to NORTH, and several of the
        // boxes reach past the origin cell.
        List<AABB> west = List.of(
                new AABB(0, 0, .375, .0625, 2, .625), new AABB(.9375, 0, .375, 1, 2, .625),
                new AABB(.0625, 0, .375, .9375, .0625, .625), new AABB(.0625, 1.9375, .375, .9375, 2, .625),
                new AABB(.8125, 0, -.6875, 1.125, 2, .3125), new AABB(.875, .375, .1875, 1, 1.625, .4375));
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            Map<BlockPos, VoxelShape> shapes = new HashMap<>();
            for (AABB value : west) {
                AABB rotated = rotate(value, facing);
                // Split each box into the block cells it overlaps
                for (int x = (int) Math.floor(rotated.f_82288_); x < Math.ceil(rotated.f_82291_); x++)
                for (int y = (int) Math.floor(rotated.f_82289_); y < Math.ceil(rotated.f_82292_); y++)
                for (int z = (int) Math.floor(rotated.f_82290_); z < Math.ceil(rotated.f_82293_); z++) {
                    BlockPos position = new BlockPos(x, y, z);
                    VoxelShape clipped = clipToCell(rotated, position);
                    // Pieces that Shapes.m_83281_ reports as empty are dropped. Pieces in the same
                    // cell are merged with Shapes.m_83110_.
                    if (!clipped.m_83281_()) shapes.merge(position, clipped, Shapes::m_83110_);
                }
            }
            OPEN.put(facing, Map.copyOf(shapes));
            // Keeps cells whose x or z is non-zero and sorts them by y, then x, then z, so the
            // order is the same on every run.
            EXTRA.put(facing, shapes.keySet().stream()
                    .filter(p -> p.m_123341_() != 0 || p.m_123343_() != 0)
                    .sorted(Comparator.comparingInt(BlockPos::m_123342_).thenComparingInt(BlockPos::m_123341_).thenComparingInt(BlockPos::m_123343_)).toList());
        }
    }

    private ShipDoorCollisionGeometry() {}

    public static VoxelShape openShape(Direction facing, BlockPos cell) {
        // Only horizontal facings have entries. Any cell not covered falls back to
        // Shapes.m_83040_().
        return OPEN.get(facing).getOrDefault(cell, Shapes.m_83040_());
    }

    public static List<BlockPos> extraCells(Direction facing) { return EXTRA.get(facing); }

    public static VoxelShape clipToCell(AABB box, BlockPos cell) {
        // Intersects the box with the unit cube of the cell.
        double minX = Math.max(box.f_82288_, cell.m_123341_()), minY = Math.max(box.f_82289_, cell.m_123342_()), minZ = Math.max(box.f_82290_, cell.m_123343_());
        double maxX = Math.min(box.f_82291_, cell.m_123341_() + 1), maxY = Math.min(box.f_82292_, cell.m_123342_() + 1), maxZ = Math.min(box.f_82293_, cell.m_123343_() + 1);
        // The checks use <=, so a box that only touches the cell's face counts as no overlap.
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) return Shapes.m_83040_();
        // Returns the overlap shifted into cell-local 0..1 coordinates. For example, a 0..2 span
        // clipped to cell 1 becomes 0..1.
        return Shapes.m_83048_(minX - cell.m_123341_(), minY - cell.m_123342_(), minZ - cell.m_123343_(), maxX - cell.m_123341_(), maxY - cell.m_123342_(), maxZ - cell.m_123343_());
    }

    public static AABB rotate(AABB box, Direction facing) {
        int turns = switch (facing) { case EAST -> 1; case SOUTH -> 2; case WEST -> 3; default -> 0; };
        // One turn maps new AABB(0,0,.375,.0625,2,.625) to new AABB(.375,0,0,.625,2,.0625). EAST
        // applies one turn, SOUTH two and WEST three.
        for (int i = 0; i < turns; i++) box = new AABB(1 - box.f_82293_, box.f_82289_, box.f_82288_, 1 - box.f_82290_, box.f_82292_, box.f_82291_);
        return box;
    }
}
