/*
 * Computes the collision and selection shapes of a two-by-two hatch, both lying on the ground and
 * mounted on a wall, with a separate layout when the animation is 2. For the ground, the
 * animation-2 layout is precomputed per facing. It holds a flat slab with a round hole plus a disc
 * and fourteen attached boxes that are turned 100 degrees about a pivot line; all of these are cut
 * into per-block cells and stored by cell offset. The wall layout is derived on demand from the
 * north ground layout through HatchWallMount and cached per facing. Callers pass a cell offset
 * within the door and get that cell's slice of the shape.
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

public final class HatchDoor2Geometry {
    /**
     * Covers y 12.8 to 16.25 in every base cell, whatever the facing.
     */
    private static final VoxelShape SELECTION = DoorShapeCache.blockBox(0.0D, 12.8D, 0.0D, 16.0D, 16.25D, 16.0D);
    /**
     * Given directly in block units, unlike the blockBox calls: the top 0.2 of each base cell.
     */
    private static final VoxelShape CLOSED = Shapes.m_83048_(0.0D, 0.8D, 0.0D, 1.0D, 1.0D, 1.0D);
    private static final Map<Direction, Map<BlockPos, VoxelShape>> OPEN = new EnumMap<>(Direction.class);
    /**
     * Boxes in the disc's own frame, around x = 0 and z = 0, listed as min x, y, z then max x, y,
     * z; raisedBounds turns each into world bounds.
     */
    private static final double[][] HARDWARE = {
            {-1.3D, 15.35D, -12.5D, 1.3D, 16.55D, 12.5D},
            {-12.5D, 15.35D, -1.3D, -1.3D, 16.55D, 1.3D},
            {1.3D, 15.35D, -1.3D, 12.5D, 16.55D, 1.3D},
            {-2.5D, 16.57D, -3.1D, 2.5D, 17.15D, 3.1D},
            {-1.75D, 17.17D, -2.7D, 1.75D, 17.9D, 2.7D},
            {-0.85D, 17.92D, -1.9D, 0.85D, 18.04D, 1.9D},
            {-0.5D, 18.06D, -1.53D, 0.5D, 18.3D, -0.5700000000000001D},
            {-0.5D, 18.06D, 0.5700000000000001D, 0.5D, 18.3D, 1.53D},
            {-2.1D, 15.37D, -12.15D, 2.1D, 16.72D, -10.450000000000001D},
            {-1.7D, 16.74D, -11.770000000000001D, 1.7D, 16.9D, -10.83D},
            {-2.1D, 15.37D, 10.450000000000001D, 2.1D, 16.72D, 12.15D},
            {-1.7D, 16.74D, 10.83D, 1.7D, 16.9D, 11.770000000000001D},
            {-7.199999999999999D, 14.85D, 12.2D, -5.949999999999999D, 16.15D, 13.6D},
            {6.0D, 14.85D, 12.2D, 7.25D, 16.15D, 13.6D}
    };
    /**
     * Filled lazily by wallCells. The EnumMap is not thread-safe, and every read of it here goes
     * through that synchronized method.
     */
    private static final Map<Direction, Map<BlockPos, VoxelShape>> WALL_OPEN;

    static {
        for (Direction facing : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST})
            OPEN.put(facing, buildOpen(facing));
        WALL_OPEN = new EnumMap<>(Direction.class);
    }

    private HatchDoor2Geometry() {
    }

    /**
     * For a wall mount, the footprint is two wide and two tall in the wall plane: x = 0 for an
     * east or west facing, and z = 0 otherwise. For example, facing EAST, (0, 1, 1) is a base cell
     * and (1, 0, 0) is not.
     */
    public static boolean isBaseCell(int x, int y, int z, boolean wall, Direction f) {
        return wall
                ? y >= 0 && y < 2
                && (f.m_122434_() == Direction.Axis.X ? x == 0 && z >= 0 && z < 2 : z == 0 && x >= 0 && x < 2)
                : isBaseCell(x, y, z);
    }

    public static VoxelShape selectionShape(Direction f, boolean wall, int a, int x, int y, int z) {
        if (!wall) return selectionShape(f, a, x, y, z);
        // Base cells use the wall mount's selection box; every other cell falls back to its
        // collision slice.
        return isBaseCell(x, y, z, true, f) ? HatchWallMount.selection(f) : collisionShape(f, true, a, x, y, z);
    }

    public static VoxelShape collisionShape(Direction f, boolean wall, int a, int x, int y, int z) {
        if (!wall) return collisionShape(f, a, x, y, z);
        // With any animation except 2, only base cells get a shape: the mount's selection box.
        if (a != 2)
            return isBaseCell(x, y, z, true, f) ? HatchWallMount.selection(f) : Shapes.m_83040_();
        return wallCells(f).getOrDefault(new BlockPos(x, y, z), Shapes.m_83040_());
    }

    /** Wall-mounted open cells are derived lazily from the north-facing layout. */
    private static synchronized Map<BlockPos, VoxelShape> wallCells(Direction f) {
        return WALL_OPEN.computeIfAbsent(f, key -> HatchWallMount.cells(OPEN.get(Direction.NORTH), key));
    }

    public static Set<BlockPos> openCells(Direction f, boolean wall) {
        return wall ? wallCells(f).keySet() : openCells(f);
    }

    /** The four ground-level cells of the two-by-two footprint. */
    public static boolean isBaseCell(int x, int y, int z) {
        return y == 0 && x >= 0 && x < 2 && z >= 0 && z < 2;
    }

    /**
     * Ignores x and z, because every base cell shares one box.
     */
    public static VoxelShape selectionShape(int x, int z) {
        return SELECTION;
    }

    public static VoxelShape selectionShape(Direction facing, int animation, int x, int y, int z) {
        return isBaseCell(x, y, z) ? SELECTION : collisionShape(facing, animation, x, y, z);
    }

    /**
     * Shorthand for a north-facing ground cell at y 0.
     */
    public static VoxelShape collisionShape(int animation, int x, int z) {
        return collisionShape(Direction.NORTH, animation, x, 0, z);
    }

    public static VoxelShape collisionShape(Direction facing, int animation, int x, int y, int z) {
        // Any animation except 2 collides as the flat closed slab on base cells; cells missing
        // from the open map are empty.
        if (animation != 2)
            return isBaseCell(x, y, z) ? CLOSED : Shapes.m_83040_();
        return OPEN.get(facing).getOrDefault(new BlockPos(x, y, z), Shapes.m_83040_());
    }

    /**
     * These are the keys of an immutable copy, so the returned set cannot be changed.
     */
    public static Set<BlockPos> openCells(Direction facing) {
        return OPEN.get(facing).keySet();
    }

    private static Map<BlockPos, VoxelShape> buildOpen(Direction facing) {
        List<AABB> boxes = new ArrayList<>();
        double radius = 0.9D;
        // Builds a slab from y 0.8 to 0.975 over x and z 0 to 2, cut into 32 rows 1/16 deep, with
        // a round hole of radius 0.9 around (1, 1). Row 16 spans z 1 to 1.0625, so dz = 0.03125
        // and half ≈ 0.8995, leaving strips at x 0 to 0.1005 and 1.8995 to 2. Row 0 lies outside
        // the circle, so half is 0 and its strip is full width.
        for (int row = 0; row < 32; row++) {
            double z0 = row / 16.0D;
            double z1 = (row + 1) / 16.0D;
            double dz = (z0 + z1) / 2.0D - 1.0D;
            double half = Math.sqrt(Math.max(0.0D, radius * radius - dz * dz));
            // This slab skips raisedBounds: a square with a centred hole looks the same after any
            // quarter turn about (1, 1).
            if (half == 0.0D) boxes.add(new AABB(0.0D, 0.8D, z0, 2.0D, 0.975D, z1));
            else {
                boxes.add(new AABB(0.0D, 0.8D, z0, 1.0D - half, 0.975D, z1));
                boxes.add(new AABB(1.0D + half, 0.8D, z0, 2.0D, 0.975D, z1));
            }
        }
        double r = 12.9D;
        // A disc of radius 12.9 in the HARDWARE frame, cut into 48 rows. Each row's half-width
        // uses the row edge nearest z = 0, so the strip covers the whole disc inside that row. Row
        // 0 runs z -12.9 to -12.3625, giving half ≈ 3.685.
        for (int row = 0; row < 48; row++) {
            double z0 = -r + 2.0D * r * row / 48.0D;
            double z1 = -r + 2.0D * r * (row + 1) / 48.0D;
            double near = z0 <= 0.0D && z1 >= 0.0D ? 0.0D : Math.min(Math.abs(z0), Math.abs(z1));
            double half = Math.sqrt(Math.max(0.0D, r * r - near * near));
            boxes.add(raisedBounds(facing, new double[]{-half, 13.6D, z0, half, 15.35D, z1}));
        }
        for (double[] bounds : HARDWARE) boxes.add(raisedBounds(facing, bounds));
        Map<BlockPos, VoxelShape> cells = new HashMap<>();
        // Each box is split over every cell it overlaps, clipped to that cell, and widened outward
        // to the 1/64 grid; for example, a max of 0.1005 becomes 7/64 = 0.109375. The turned disc
        // reaches beyond the two-by-two base, so keys include y up to 2 and z = 2.
        for (AABB box : boxes) {
            for (int x = (int) Math.floor(box.f_82288_); x < (int) Math.ceil(box.f_82291_); x++)
                for (int y = (int) Math.floor(box.f_82289_); y < (int) Math.ceil(box.f_82292_); y++)
                    for (int z = (int) Math.floor(box.f_82290_); z < (int) Math.ceil(box.f_82293_); z++) {
                        double x0 = lower(Math.max(0.0D, box.f_82288_ - x));
                        double x1 = upper(Math.min(1.0D, box.f_82291_ - x));
                        double y0 = lower(Math.max(0.0D, box.f_82289_ - y));
                        double y1 = upper(Math.min(1.0D, box.f_82292_ - y));
                        double z0 = lower(Math.max(0.0D, box.f_82290_ - z));
                        double z1 = upper(Math.min(1.0D, box.f_82293_ - z));
                        // Skips slices that end up with no thickness on some axis.
                        if (x1 - x0 < 1.0E-8D || y1 - y0 < 1.0E-8D || z1 - z0 < 1.0E-8D) continue;
                        // Pieces that land in the same cell are unioned.
                        cells.merge(new BlockPos(x, y, z), Shapes.m_83048_(x0, y0, z0, x1, y1, z1),
                                (a, b) -> Shapes.m_83148_(a, b, BooleanOp.f_82695_));
                    }
        }
        cells.replaceAll((pos, shape) -> shape.m_83296_());
        return Map.copyOf(cells);
    }

    /**
     * The 1e-7 nudges stop a value already on the 1/64 grid from moving a step when float error
     * leaves it just past the grid line.
     */
    private static double lower(double value) { return Math.floor(value * 64.0D + 1.0E-7D) / 64.0D; }
    private static double upper(double value) { return Math.ceil(value * 64.0D - 1.0E-7D) / 64.0D; }

    /**
     * Turns a HARDWARE-frame box 100 degrees about the line through y 15.5, z 12.8 parallel to x,
     * then yaws it by facing. It scales by 1/16 and adds 1 to x and z, so the frame origin lands
     * on the footprint centre. It returns the axis-aligned bounds of the eight turned corners,
     * which enclose more than the box itself. For NORTH the pivot line maps to y 0.96875, z 1.8;
     * for SOUTH it maps to z 0.2.
     */
    private static AABB raisedBounds(Direction facing, double[] b) {
        double angle = Math.toRadians(100.0D);
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double yaw = switch (facing) {
            case SOUTH -> Math.PI;
            case EAST -> Math.PI * 1.5D;
            case WEST -> Math.PI * 0.5D;
            default -> 0.0D;
        };
        double sy = Math.sin(yaw);
        double cy = Math.cos(yaw);
        double minX = Double.POSITIVE_INFINITY;
        double minY = minX;
        double minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = maxX;
        double maxZ = maxX;
        for (int ix = 0; ix < 2; ix++)
            for (int iy = 0; iy < 2; iy++)
                for (int iz = 0; iz < 2; iz++) {
                    double x = b[ix == 0 ? 0 : 3];
                    double dy = b[iy == 0 ? 1 : 4] - 15.5D;
                    double dz = b[iz == 0 ? 2 : 5] - 12.8D;
                    double y = 15.5D + cos * dy - sin * dz;
                    double z = 12.8D + sin * dy + cos * dz;
                    double wx = 1.0D + (cy * x + sy * z) / 16.0D;
                    double wz = 1.0D + (-sy * x + cy * z) / 16.0D;
                    double wy = y / 16.0D;
                    minX = Math.min(minX, wx); maxX = Math.max(maxX, wx);
                    minY = Math.min(minY, wy); maxY = Math.max(maxY, wy);
                    minZ = Math.min(minZ, wz); maxZ = Math.max(maxZ, wz);
                }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
