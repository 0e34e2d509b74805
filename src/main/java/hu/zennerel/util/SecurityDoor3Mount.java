/*
 * Turns a mount direction into one fixed rotation of a unit cell and applies it two ways, as a
 * JOML matrix and as exact box arithmetic. Every row of the axes table maps the three model axes
 * to three different world axes, so an edit there changes drawing and collision at once and must
 * keep the three axes distinct.
 */
package hu.zennerel.util;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The Security Door 3 mount rotation. The door is modelled upright, its length along +Y; a mount
 * turns it about the block centre so the length points along the mount direction. UP is the
 * identity, the horizontal mounts tip the door over the horizontal axis across them, and DOWN is
 * a half turn about X. Rendering uses the matrix, collision the exact box version; both read the
 * same axis table, so they always agree.
 */
public final class SecurityDoor3Mount {
    private SecurityDoor3Mount() {}

    /**
     * Where model +X, +Y and +Z point after the mount rotation. For example EAST sends
     * (x, y, z) to (y, 1 - x, z): +X goes down, +Y east, +Z stays south.
     */
    private static Direction[] axes(Direction mount) {
        // The switch covers all six directions without a default; a null mount throws
        // NullPointerException.
        return switch (mount) {
            case UP -> new Direction[] {Direction.EAST, Direction.UP, Direction.SOUTH};
            // DOWN sends (x, y, z) to (x, 1 - y, 1 - z).
            case DOWN -> new Direction[] {Direction.EAST, Direction.DOWN, Direction.NORTH};
            case EAST -> new Direction[] {Direction.DOWN, Direction.EAST, Direction.SOUTH};
            case WEST -> new Direction[] {Direction.UP, Direction.WEST, Direction.SOUTH};
            // SOUTH sends (x, y, z) to (x, 1 - z, y): the door's length, model Y, now runs along
            // +Z.
            case SOUTH -> new Direction[] {Direction.EAST, Direction.SOUTH, Direction.DOWN};
            case NORTH -> new Direction[] {Direction.EAST, Direction.NORTH, Direction.UP};
        };
    }

    /**
     * The mount rotation about (0.5, 0.5, 0.5) in block-local coordinates; a new matrix on every
     * call, the identity for UP.
     */
    public static Matrix4f transform(Direction mount) {
        Direction[] to = axes(mount);
        // Matrix3f takes columns: each column is the image of one model axis.
        Matrix3f rotation = new Matrix3f(
                to[0].m_122429_(), to[0].m_122430_(), to[0].m_122431_(),
                to[1].m_122429_(), to[1].m_122430_(), to[1].m_122431_(),
                to[2].m_122429_(), to[2].m_122430_(), to[2].m_122431_());
        // The rightmost translate applies to points first: the centre is moved to the origin,
        // rotated, then moved back.
        return new Matrix4f().translation(0.5F, 0.5F, 0.5F).mul(new Matrix4f(rotation)).translate(-0.5F, -0.5F, -0.5F);
    }

    /**
     * The image of a cell-local box under the same rotation, in the same cell. Only swaps
     * coordinates and mirrors them as 1 - v, so the doubles stay exact.
     */
    public static AABB bounds(Direction mount, AABB box) {
        Direction[] to = axes(mount);
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] newMin = new double[3];
        double[] newMax = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            // m_7863_ picks 0, 1 or 2 by the axis of the image direction, giving the array slot
            // the extent lands in.
            int target = to[axis].m_122434_().m_7863_(0, 1, 2);
            boolean positive = to[axis].m_122421_() == Direction.AxisDirection.POSITIVE;
            // A negative image mirrors the extent and swaps min with max: under EAST, model X maps
            // DOWN, so X 0.2..0.5 becomes Y 0.5..0.8.
            newMin[target] = positive ? min[axis] : 1 - max[axis];
            newMax[target] = positive ? max[axis] : 1 - min[axis];
        }
        return new AABB(newMin[0], newMin[1], newMin[2], newMax[0], newMax[1], newMax[2]);
    }
}
