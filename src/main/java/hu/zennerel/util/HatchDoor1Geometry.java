/*
 * Builds and caches the voxel shapes of a one-block hatch: four frame bars near the top of the
 * block plus an inner panel, for four horizontal facings, four states and two cells. The static
 * block fills SHAPES first. It then derives the bottom-half tables by moving the top shapes down,
 * and the wall tables by running the north layout through wallTransform. The public overloads
 * layer wall and half checks over these tables, so after class initialisation every lookup is an
 * array read.
 */
package hu.zennerel.util;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class HatchDoor1Geometry {
    /**
     * Its size is 13.9 / 16, the lower y that selectionShape() passes to blockBox, read in
     * sixteenths, so moving a shape by it brings that lower edge to height 0.
     */
    public static final double BOTTOM_OFFSET = -0.86875D;
    public static final double WALL_DEPTH_OFFSET = 0.934375D;
    /**
     * Indexed [facing slot from index][state 0 to 3][cell]; cell 1 is the overhang slot, and
     * create leaves it empty.
     */
    private static final VoxelShape[][][] SHAPES = new VoxelShape[4][4][2];
    private static final VoxelShape[][] BOTTOM_SHAPES = new VoxelShape[4][4];
    /**
     * This is a field initialiser, so it runs before the static block; it needs only
     * selectionShape(), not SHAPES.
     */
    private static final VoxelShape BOTTOM_SELECTION = selectionShape().m_83216_(0.0D, BOTTOM_OFFSET, 0.0D);
    private static final VoxelShape[][] WALL_SHAPES = new VoxelShape[4][4];
    /**
     * One entry per facing slot, built from the unrotated selection box; wallTransform supplies
     * the facing's rotation.
     */
    private static final VoxelShape[] WALL_SELECTION = new VoxelShape[4];

    static {
        // SHAPES must be complete before the next loop, which reads its entries to derive the wall
        // and bottom tables.
        for (Direction facing : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST})
            for (int state = 0; state < 4; state++)
                for (int cell = 0; cell < 2; cell++) SHAPES[index(facing)][state][cell] = create(facing, state, cell);
        for (Direction facing : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            WALL_SELECTION[index(facing)] = wallShape(facing, selectionShape());
            for (int state = 0; state < 4; state++)
                WALL_SHAPES[index(facing)][state] = wallShape(facing, SHAPES[0][state][0]);
            for (int state = 0; state < 4; state++)
                BOTTOM_SHAPES[index(facing)][state] = SHAPES[index(facing)][state][0].m_83216_(0.0D, BOTTOM_OFFSET, 0.0D);
        }
    }

    private HatchDoor1Geometry() {
    }

    public static VoxelShape selectionShape() {
        return DoorShapeCache.blockBox(0.0D, 13.9D, 0.0D, 16.0D, 16.0D, 16.0D);
    }

    /**
     * A state outside 0 to 3 throws ArrayIndexOutOfBoundsException. An overhang lookup returns the
     * empty shape that create stores in cell 1.
     */
    public static VoxelShape shape(Direction facing, int state, boolean overhang) {
        return SHAPES[index(facing)][state][overhang ? 1 : 0];
    }

    public static VoxelShape selectionShape(Direction facing, boolean wall) {
        return wall ? WALL_SELECTION[index(facing)] : selectionShape();
    }

    public static VoxelShape shape(Direction facing, int state, boolean overhang, boolean wall) {
        if (!wall) return shape(facing, state, overhang);
        return overhang ? Shapes.m_83040_() : WALL_SHAPES[index(facing)][state];
    }

    public static VoxelShape selectionShape(Direction facing, boolean wall, Half half) {
        return !wall && half == Half.BOTTOM ? BOTTOM_SELECTION : selectionShape(facing, wall);
    }

    /**
     * This check runs first, so a non-wall bottom hatch never reaches the wall or top tables; as
     * in every other branch, overhang gives the empty shape.
     */
    public static VoxelShape shape(Direction facing, int state, boolean overhang, boolean wall, Half half) {
        if (!wall && half == Half.BOTTOM)
            return overhang ? Shapes.m_83040_() : BOTTOM_SHAPES[index(facing)][state];
        return shape(facing, state, overhang, wall);
    }

    /**
     * Applied right to left to a point already centred on x and z, it does four things: turns -90
     * degrees about X, so the old z becomes y and the old y becomes minus z; shifts up half a
     * block and out by WALL_DEPTH_OFFSET; turns by the facing's yaw; and moves back to the block
     * centre. For NORTH, a point (X, Y, Z) lands at (X, Z, 1.434375 - Y), so a box spanning y
     * 0.86875 to 1 becomes a vertical slab at z 0.434375 to 0.565625.
     */
    public static Matrix4f wallTransform(Direction facing) {
        float angle = switch (facing) {
            case SOUTH -> 180.0F;
            case EAST -> 270.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        return new Matrix4f().translate(0.5F, 0.0F, 0.5F)
                .rotateY((float) Math.toRadians(angle))
                .translate(0.0F, 0.5F, (float) WALL_DEPTH_OFFSET)
                .rotateX(-1.5707964F);
    }

    /**
     * Transforms all eight corners of each box and keeps their axis-aligned bounds, which match
     * the turned box because every turn is a right angle; the pieces are unioned and optimised at
     * the end.
     */
    private static VoxelShape wallShape(Direction facing, VoxelShape source) {
        Matrix4f matrix = wallTransform(facing);
        VoxelShape result = Shapes.m_83040_();
        for (AABB box : source.m_83299_()) {
            double minX = 1.0D, minY = 1.0D, minZ = 1.0D, maxX = 0.0D, maxY = 0.0D, maxZ = 0.0D;
            for (int x = 0; x < 2; x++)
                for (int y = 0; y < 2; y++)
                    for (int z = 0; z < 2; z++) {
                        Vector3f p = matrix.transformPosition(new Vector3f(
                                (float) (x == 0 ? box.f_82288_ : box.f_82291_) - 0.5F,
                                (float) (y == 0 ? box.f_82289_ : box.f_82292_),
                                (float) (z == 0 ? box.f_82290_ : box.f_82293_) - 0.5F));
                        minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x);
                        minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
                        minZ = Math.min(minZ, p.z); maxZ = Math.max(maxZ, p.z);
                    }
            result = Shapes.m_83110_(result, Shapes.m_83048_(snap(minX), snap(minY), snap(minZ), snap(maxX), snap(maxY), snap(maxZ)));
        }
        return result.m_83296_();
    }

    private static double snap(double value) {
        // The float matrix leaves error such as 0.99999994 on faces that belong on block edges;
        // snapping within 1e-5 restores exact 0 and 1.
        if (Math.abs(value) < 1.0E-5D) return 0.0D;
        if (Math.abs(value - 1.0D) < 1.0E-5D) return 1.0D;
        return value;
    }

    /**
     * Any direction other than SOUTH, EAST or WEST, including UP and DOWN, shares slot 0 with
     * NORTH.
     */
    private static int index(Direction d) {
        return switch (d) {
            case SOUTH -> 1;
            case EAST -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    private static VoxelShape create(Direction facing, int state, int cell) {
        // Cell 1, the overhang, never receives geometry, so every overhang lookup returns the
        // empty shape.
        if (cell != 0) return Shapes.m_83040_();
        // Four bars from height 13.9 to 16 frame the square from 1 to 15 on x and z.
        VoxelShape shape = Shapes.m_83124_(box(facing, 1.0D, 13.9D, 1.0D, 2.0D, 16.0D, 15.0D),
                box(facing, 14.0D, 13.9D, 1.0D, 15.0D, 16.0D, 15.0D),
                box(facing, 2.0D, 13.9D, 1.0D, 14.0D, 16.0D, 2.0D),
                box(facing, 2.0D, 13.9D, 14.0D, 14.0D, 16.0D, 15.0D));
        // The inner panel, spanning 2 to 14 across and 14 to 15.25 high, is present in every state
        // except 2.
        if (state != 2) shape = Shapes.m_83110_(shape, box(facing, 2.0D, 14.0D, 2.0D, 14.0D, 15.25D, 14.0D));
        return shape.m_83296_();
    }

    /**
     * Turns north-layout coordinates in quarter turns about the centre of a 16-unit square. For
     * EAST, (x, z) becomes (16 - z, x), so the bar at x 1 to 2, z 1 to 15 becomes x 1 to 15, z 1
     * to 2.
     */
    private static VoxelShape box(Direction d, double x0, double y0, double z0, double x1, double y1, double z1) {
        return switch (d) {
            case SOUTH -> DoorShapeCache.blockBox(16.0D - x1, y0, 16.0D - z1, 16.0D - x0, y1, 16.0D - z0);
            case EAST -> DoorShapeCache.blockBox(16.0D - z1, y0, x0, 16.0D - z0, y1, x1);
            case WEST -> DoorShapeCache.blockBox(z0, y0, 16.0D - x1, z1, y1, 16.0D - x0);
            default -> DoorShapeCache.blockBox(x0, y0, z0, x1, y1, z1);
        };
    }
}
