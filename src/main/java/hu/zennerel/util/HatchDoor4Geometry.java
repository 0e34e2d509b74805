/*
 * Builds every hatch panel shape in a static initializer and serves them by lookup, keyed by
 * facing, wall mount, half and open flag. build lays out the panel in a local frame of 16 units
 * centred on x=z=0. Each local box goes through transform (hinge swing, wall tilt or bottom
 * lowering, then facing turn) into block units. Each full shape is then split over the 3x3x3 cells
 * around the controller, so collisionShape can return the piece that falls in any proxy's cell.
 * Selection shapes join a closed base slab with the controller's own piece.
 */
package hu.zennerel.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HatchDoor4Geometry {
    private record Key(Direction facing, boolean wall, Half half, boolean open) {
    }

    private static final Map<Key, VoxelShape> CACHE = new HashMap<>();
    private static final Map<Key, Map<BlockPos, VoxelShape>> CELLS = new HashMap<>();
    //closed base box joined with the controller's own cell of each state
    private static final Map<Key, VoxelShape> SELECTION = new HashMap<>();
    public static final double BOTTOM_OFFSET = -0.85625;
    public static final double WALL_DEPTH_OFFSET = 0.928125;

    private HatchDoor4Geometry() {
    }

    static {
        for (Direction f : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            for (boolean wall : new boolean[]{false, true}) {
                for (Half half : Half.values()) {
                    Key k = new Key(f, wall, half, false);
                    // This closed slab spans the full 16x16 area from 13.7 to 16. It is stored
                    // before the open loop so that both open states can join onto it below.
                    SELECTION.put(k, box(f, wall, half, false, -8, 13.7, -8, 8, 16, 8));
                    for (boolean open : new boolean[]{false, true}) {
                        k = new Key(f, wall, half, open);
                        VoxelShape shape = build(f, wall, half, open);
                        CACHE.put(k, shape);
                        Map<BlockPos, VoxelShape> cells = new HashMap<>();
                        for (int x = -1; x <= 1; x++) {
                            for (int y = -1; y <= 1; y++) {
                                for (int z = -1; z <= 1; z++) {
                                    // Combines the shape with the unit cube of cell (x,y,z). Each
                                    // piece is stored shifted by (-x,-y,-z), so it sits in that
                                    // cell's own 0..1 frame.
                                    VoxelShape cut = net.minecraft.world.phys.shapes.Shapes.m_83113_(shape, net.minecraft.world.phys.shapes.Shapes.m_83048_(x, y, z, x + 1, y + 1, z + 1), net.minecraft.world.phys.shapes.BooleanOp.f_82689_);
                                    if (!cut.m_83281_()) {
                                        cells.put(new BlockPos(x, y, z), cut.m_83216_(-x, -y, -z).m_83296_());
                                    }
                                }
                            }
                        }
                        // Map.copyOf stores an unmodifiable copy, so the key sets that openCells
                        // returns cannot be changed by callers.
                        CELLS.put(k, Map.copyOf(cells));
                        SELECTION.put(k, net.minecraft.world.phys.shapes.Shapes.m_83110_(SELECTION.get(new Key(f, wall, half, false)), cells.getOrDefault(net.minecraft.core.BlockPos.f_121853_, net.minecraft.world.phys.shapes.Shapes.m_83040_())).m_83296_());
                    }
                }
            }
        }
    }

    /**
     * The first loop builds the frame from 0.5-wide strips that are always closed, so the frame
     * never swings. Each strip keeps only the outer band beyond ±inner. For example, z=6.5 gives
     * inner 11.9-6.75=5.15, so it keeps 5.15..8 on each side, while z=7 exceeds 7.1 and becomes a
     * full strip. The second loop builds the moving panel with a chamfered outline. For example,
     * z=6.1 ends at 6.6 and gets width 11.6-6.6=5.
     */
    private static VoxelShape build(Direction f, boolean wall, Half half, boolean open) {
        VoxelShape shape = net.minecraft.world.phys.shapes.Shapes.m_83040_();
        for (double z = -8; z < 8; z += .5) {
            double inner = Math.max(0, Math.min(7.1, 11.900000 - Math.abs(z + 0.25)));
            if (Math.abs(z + 0.25) > 7.1) {
                inner = 0;
            }
            if (inner == 0) {
                shape = net.minecraft.world.phys.shapes.Shapes.m_83110_(shape, box(f, wall, half, false, -8, 13.7, z, 8, 15.35, z + .5));
            } else {
                shape = net.minecraft.world.phys.shapes.Shapes.m_83124_(shape, box(f, wall, half, false, -8, 13.7, z, -inner, 15.35, z + .5), box(f, wall, half, false, inner, 13.7, z, 8, 15.35, z + .5));
            }
        }
        // The 6.899999 bound absorbs rounding from the repeated 0.5 steps, and end is clamped so
        // the last strip stops at 6.9.
        for (double z = -6.9; z < 6.899999; z += .5) {
            double end = Math.min(z + 0.5, 6.9);
            double width = Math.min(6.9, 11.600000 - Math.max(Math.abs(z), Math.abs(end)));
            shape = net.minecraft.world.phys.shapes.Shapes.m_83110_(shape, box(f, wall, half, open, -width, 14, z, width, 15.65, end));
        }
        return shape.m_83296_();
    }

    /**
     * Turns the panel 90 degrees about a hinge line at y=16.05, z=7.05. For example, local (y=14,
     * z=-6.9) moves to y=30, z=5.0, above the block, which is why cells up to +1 are sliced.
     */
    public static double[] transform(Direction f, boolean wall, Half half, boolean open, double x, double y, double z) {
        //swing the panel open around its hinge edge
        if (open) {
            double oldY = y;
            y = 16.05 - (z - 7.05);
            z = 7.05 + (oldY - 16.05);
        }
        // A wall mount turns the panel upright; a bottom-half floor hatch is lowered.
        if (wall) {
            double oldY = y;
            y = z + 8;
            z = 14.85 - oldY;
        } else if (half == Half.BOTTOM) {
            y -= 13.7;
        }
        double nx = x, nz = z;
        switch (f) {
            case SOUTH -> {
                nx = -x;
                nz = -z;
            }
            case EAST -> {
                nx = -z;
                nz = x;
            }
            case WEST -> {
                nx = z;
                nz = -x;
            }
            default -> {
            }
        }
        // Turns x and z from -8..8 into block units 0..1 and y into sixteenths; open or wall
        // results can fall outside 0..1.
        return new double[]{(nx + 8) / 16, y / 16, (nz + 8) / 16};
    }

    /**
     * Runs all eight corners through transform and keeps their bounds. Because transform only uses
     * quarter turns and shifts, this bounding box is the exact moved box.
     */
    private static VoxelShape box(Direction f, boolean wall, Half half, boolean open, double x0, double y0, double z0, double x1, double y1, double z1) {
        double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY}, max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                for (int z = 0; z < 2; z++) {
                    double[] p = transform(f, wall, half, open,
                            x == 0 ? x0 : x1, y == 0 ? y0 : y1, z == 0 ? z0 : z1);
                    for (int i = 0; i < 3; i++) {
                        min[i] = Math.min(min[i], p[i]);
                        max[i] = Math.max(max[i], p[i]);
                    }
                }
            }
        }
        return net.minecraft.world.phys.shapes.Shapes.m_83048_(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    public static net.minecraft.world.phys.shapes.VoxelShape selectionShape(net.minecraft.core.Direction facing, boolean wall, net.minecraft.world.level.block.state.properties.Half half) {
        return SELECTION.get(new Key(facing, wall, half, false));
    }

    public static net.minecraft.world.phys.shapes.VoxelShape selectionShape(net.minecraft.core.Direction facing, boolean wall, net.minecraft.world.level.block.state.properties.Half half, int animation) {
        return SELECTION.get(new Key(facing, wall, half, animation == 2));
    }

    /**
     * Ignores oak and returns only the controller's own cell, offset (0,0,0).
     */
    public static net.minecraft.world.phys.shapes.VoxelShape shape(net.minecraft.core.Direction facing, int animation, boolean oak, boolean wall, net.minecraft.world.level.block.state.properties.Half half) {
        return collisionShape(facing, wall, half, animation, 0, 0, 0);
    }

    /**
     * Animation 2 selects the open pieces and every other value selects the closed ones. An offset
     * with no piece gets Shapes.m_83040_().
     */
    public static net.minecraft.world.phys.shapes.VoxelShape collisionShape(Direction f, boolean wall, Half half, int a, int x, int y, int z) {
        return CELLS.get(new Key(f, wall, half, a == 2)).getOrDefault(new BlockPos(x, y, z), Shapes.m_83040_());
    }

    /**
     * Lists the offsets, each in -1..1, that hold a piece of the open shape.
     */
    public static Collection<BlockPos> openCells(Direction f, boolean wall, Half half) {
        return CELLS.get(new Key(f, wall, half, true)).keySet();
    }
}
