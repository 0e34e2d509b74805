/*
 * Supplies selection and collision shapes for each cell of a 2x2 hatch, floor- or wall-mounted,
 * keyed by the cell's offset from the controller. Unless the animation is 2, only base cells have
 * shapes. The open layout is built once per horizontal facing at class load by buildOpen, which
 * lays out frame and leaf boxes in pixels, moves them into block units through transform and
 * bounds, and slices them across cells. Wall-mounted open shapes are derived on first use from the
 * north floor layout and cached.
 */
package hu.zennerel.util;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HatchDoor3Geometry {
    /**
     * The numbers match CLOSED scaled by 16 (13.2/16 = 0.825, 16.6/16 = 1.0375), so the slab
     * reaches slightly above the block top.
     */
    private static final VoxelShape SELECTION = DoorShapeCache.blockBox(0.0, 13.2, 0.0, 16.0, 16.6, 16.0);
    private static final VoxelShape CLOSED = Shapes.m_83048_(0.0, 0.825, 0.0, 1.0, 1.0375, 1.0);
    private static final Map<Direction, Map<BlockPos, VoxelShape>> OPEN = new EnumMap<>(Direction.class);
    /**
     * Filled only through wallCells, which holds the class lock while computing.
     */
    private static final Map<Direction, Map<BlockPos, VoxelShape>> WALL_OPEN = new EnumMap<>(Direction.class);

    static {
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) OPEN.put(facing, buildOpen(facing));
    }

    private HatchDoor3Geometry() {}

    /**
     * Wall mount turns the footprint into a vertical 2x2 at y 0..1, running along z when facing
     * lies on the X axis and along x otherwise; floor mount uses the horizontal 2x2 at y 0.
     */
    public static boolean isBaseCell(int x, int y, int z, boolean wallMount, Direction facing) {
        return wallMount ? y >= 0 && y < 2 && (facing.m_122434_() == Direction.Axis.X
                ? x == 0 && z >= 0 && z < 2 : z == 0 && x >= 0 && x < 2)
                : isBaseCell(x, y, z);
    }

    public static VoxelShape selectionShape(Direction facing, boolean wallMount, int animation, int x, int y, int z) {
        if (!wallMount) return selectionShape(facing, animation, x, y, z);
        return isBaseCell(x, y, z, true, facing) ? HatchWallMount.selection(facing)
                : collisionShape(facing, true, animation, x, y, z);
    }

    public static VoxelShape collisionShape(Direction facing, boolean wallMount, int animation, int x, int y, int z) {
        if (!wallMount) return collisionShape(facing, animation, x, y, z);
        // While not open, wall base cells reuse HatchWallMount.selection for collision and every
        // other cell is empty.
        if (animation != 2) return isBaseCell(x, y, z, true, facing)
                ? HatchWallMount.selection(facing) : Shapes.m_83040_();
        return wallCells(facing).getOrDefault(new BlockPos(x, y, z), Shapes.m_83040_());
    }

    // Wall-mounted open cells are derived lazily from the north-facing floor layout.
    private static synchronized Map<BlockPos, VoxelShape> wallCells(Direction facing) {
        return WALL_OPEN.computeIfAbsent(facing, key -> HatchWallMount.cells(OPEN.get(Direction.NORTH), key));
    }

    public static Set<BlockPos> openCells(Direction facing, boolean wallMount) {
        return wallMount ? wallCells(facing).keySet() : openCells(facing);
    }

    public static boolean isBaseCell(int x, int y, int z) { return y == 0 && x >= 0 && x < 2 && z >= 0 && z < 2; }
    /**
     * Ignores both coordinates and returns the same slab for every cell.
     */
    public static VoxelShape selectionShape(int x, int z) { return SELECTION; }

    public static VoxelShape selectionShape(Direction facing, int animation, int x, int y, int z) {
        return isBaseCell(x, y, z) ? SELECTION : collisionShape(facing, animation, x, y, z);
    }

    public static VoxelShape collisionShape(Direction facing, int animation, int x, int y, int z) {
        if (animation != 2) return isBaseCell(x, y, z) ? CLOSED : Shapes.m_83040_();
        return OPEN.get(facing).getOrDefault(new BlockPos(x, y, z), Shapes.m_83040_());
    }
    public static Set<BlockPos> openCells(Direction facing) { return OPEN.get(facing).keySet(); }

    // Rotates a point (in pixels) around the leaf hinge when open, then by the facing yaw into block units.
    public static double[] transform(Direction facing, int signed, double x, double y, double z, boolean top) {
        if (top) {
            // Example for signed 1: the point (0, 16.45) rotates by -100 degrees about (13.4,
            // 16.45) to about (15.73, 29.65), so the leaf's inner edge rises about 13 pixels.
            double pivotX = signed * 13.4;
            double angle = Math.toRadians(-signed * 100);
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);
            double quadX = x - pivotX;
            double quadY = y - 16.45;
            x = pivotX + quadX * cosA - quadY * sinA;
            y = 16.45 + quadX * sinA + quadY * cosA;
        }
        double yaw = switch (facing) {
            case SOUTH -> Math.PI;
            case EAST -> 3 * Math.PI / 2;
            case WEST -> Math.PI / 2;
            default -> 0.0;
        };
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // Pixel origin maps to block coordinate (1, y, 1), the corner shared by the four floor
        // base cells; facing north, pixel x 16 lands at block x 2, while south mirrors it to 0.
        return new double[] {1 + (cos * x + sin * z) / 16.0, y / 16.0, 1 + (-sin * x + cos * z) / 16.0};
    }

    private static Map<BlockPos, VoxelShape> buildOpen(Direction facing) {
        final List<AABB> boxes = new ArrayList<>();
        // Frame rows, with the opening cut out where the leaves swing.
        for (int row = 0; row < 32; row++) {
            double z0 = -16 + row, z1 = z0 + 1.0;
            // Distance of the row from z 0, or 0 when the row straddles it.
            double doorward = z0 <= 0 && z1 >= 0 ? 0.0 : Math.min(Math.abs(z0), Math.abs(z1));
            // Rows up to 10 from centre keep the full 13.34 gap, the row from 12 to 13 gets
            // 23.60657 - 12 = 11.60657, and rows more than 13.34 away are solid from -16 to 16.
            double gap = doorward > 13.34 ? 0.0
                    : Math.min(13.34, 23.60657 - doorward);
            if (gap == 0) boxes.add(bounds(facing, 0, -16, 13.2, z0, 16, 15.8, z1, false));
            else {
                boxes.add(bounds(facing, 0, -16, 13.2, z0, -gap, 15.8, z1, false));
                boxes.add(bounds(facing, 0, gap, 13.2, z0, 16, 15.8, z1, false));
            }
        }
        // The two raised leaves.
        for (int side : new int[] {-1, 1}) for (int row = 0; row < 32; row++) {
            // 32 equal rows span -13.3..13.3, 0.83125 each; the first row is 12.46875 from centre,
            // so its outer edge is min(13.3, 23.55 - 12.46875) = 11.08125.
            double z0 = -13.3 + 26.6 * row / 32.0;
            double z1 = -13.3 + 26.6 * (row + 1) / 32.0;
            double doorward = z0 <= 0 && z1 >= 0 ? 0.0 : Math.min(Math.abs(z0), Math.abs(z1));
            double outer = Math.min(13.3, 23.55 - doorward);
            // Both leaves stop 0.06 from x 0, leaving a 0.12-pixel gap between them.
            double inner = 0.06;
            double left = side < 0 ? -outer : inner, right = side < 0 ? -inner : outer;
            boxes.add(bounds(facing, side, left, 14, z0, right,
                    16.18, z1, true));
        }
        // Split every box into per-block shapes, snapped to a 1/64 grid.
        Map<BlockPos, VoxelShape> result = new HashMap<>();
        // Each box is sliced by the integer cells it overlaps, with coordinates inside a cell
        // clipped to 0..1 before snapping.
        for (AABB box : boxes) for (int cx = (int) Math.floor(box.f_82288_); cx < (int) Math.ceil(box.f_82291_); cx++)
            for (int cy = (int) Math.floor(box.f_82289_); cy < (int) Math.ceil(box.f_82292_); cy++)
                for (int cz = (int) Math.floor(box.f_82290_); cz < (int) Math.ceil(box.f_82293_); cz++) {
                    double x0 = lower(Math.max(0, box.f_82288_ - cx)), x1 = upper(Math.min(1, box.f_82291_ - cx));
                    double y0 = lower(Math.max(0, box.f_82289_ - cy)), y1 = upper(Math.min(1, box.f_82292_ - cy));
                    double z0 = lower(Math.max(0, box.f_82290_ - cz)), z1 = upper(Math.min(1, box.f_82293_ - cz));
                    // Drops slivers that end up with no thickness after snapping.
                    if (x1 - x0 < 1e-08 || y1 - y0 < 1e-08
                            || z1 - z0 < 1e-08) continue;
                    // Pieces landing in the same cell are unioned.
                    result.merge(new BlockPos(cx, cy, cz), Shapes.m_83048_(x0, y0, z0, x1, y1, z1),
                            (left, right) -> Shapes.m_83148_(left, right, BooleanOp.f_82695_));
                }
        // Each merged shape is optimized, and Map.copyOf makes the map unmodifiable, so the key
        // set returned by openCells cannot be changed by callers.
        result.replaceAll((pos, shape) -> shape.m_83296_());
        return Map.copyOf(result);
    }
    /**
     * lower rounds down and upper rounds up to 1/64, each with a 1e-7 tolerance so a value already
     * on the grid is not pushed a step; e.g. 0.825 gives 52/64 below and 53/64 above.
     */
    private static double lower(double value) { return Math.floor(value * 64.0 + 1e-07) / 64.0; }
    private static double upper(double value) { return Math.ceil(value * 64.0 - 1e-07) / 64.0; }

    /**
     * Transforms all eight corners and keeps their extremes, so a tilted leaf row becomes the
     * axis-aligned box enclosing it, larger than the tilted volume.
     */
    private static AABB bounds(Direction facing, int signed, double x0, double y0, double z0,
            double x1, double y1, double z1, boolean top) {
        double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
        double maxX = -minX, maxY = maxX, maxZ = maxX;
        for (double x : new double[] {x0, x1}) for (double y : new double[] {y0, y1})
            for (double z : new double[] {z0, z1}) {
                double[] p = transform(facing, signed, x, y, z, top);
                minX = Math.min(minX, p[0]); minY = Math.min(minY, p[1]); minZ = Math.min(minZ, p[2]);
                maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]); maxZ = Math.max(maxZ, p[2]);
            }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
