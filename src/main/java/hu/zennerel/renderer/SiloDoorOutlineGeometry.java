/*
 * Precomputes, once at class load, the silo door's wire outline in sixteenth-of-a-block units, as
 * one segment list for the closed door and one for the open door. It also converts outline points
 * into block offsets from the controller. Both lists share a lower and an upper octagonal ring
 * joined by eight vertical edges. The closed list adds a lid octagon with a centre seam, and the
 * open list adds two mirrored leaf outlines.
 */
package hu.zennerel.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class SiloDoorOutlineGeometry {
    public record Segment(Vec3 from, Vec3 to) { }

    private static final List<Segment> CLOSED = create(false);
    private static final List<Segment> OPEN = create(true);

    private SiloDoorOutlineGeometry() { }

    public static List<Segment> segments(boolean open) { return open ? OPEN : CLOSED; }

    /**
     * Scales x and z by 1/16 and turns them for the facing: north and the vertical directions stay
     * unchanged, south turns half a turn, and east and west a quarter turn. The origin then moves
     * to the block centre, shifted four blocks against the facing. For example, EAST with point
     * (16, 0, 0) gives (1, 0), rotated to (0, 1), then (0.5 - 4, 0, 0.5 + 1) = (-3.5, 0, 1.5).
     */
    public static Vec3 relativeToController(Vec3 point, Direction facing) {
        double x = point.f_82479_ / 16.0;
        double z = point.f_82481_ / 16.0;
        double rx;
        double rz;
        switch (facing) {
            case SOUTH -> { rx = -x; rz = -z; }
            case EAST -> { rx = -z; rz = x; }
            case WEST -> { rx = z; rz = -x; }
            default -> { rx = x; rz = z; }
        }
        return new Vec3(0.5 - 4.0 * facing.m_122429_() + rx,
                point.f_82480_ / 16.0,
                0.5 - 4.0 * facing.m_122431_() + rz);
    }

    private static List<Segment> create(boolean open) {
        List<Segment> result = new ArrayList<>();
        Vec3[] lower = octagon(67.84, 27.7, 0.04);
        Vec3[] upper = octagon(57.76, 23.92, 11.64);
        ring(result, lower); ring(result, upper);
        for (int i = 0; i < 8; i++) result.add(new Segment(lower[i], upper[i]));
        if (open) {
            for (int sign : new int[] {-1,1}) {
                // Six corners of a half-octagon, mirrored per sign and moved 30 units off the
                // centre line; the ring closes each leaf along x = ±30.
                double[][] outline = {{0,-41.46},{17.17,-41.46},{41.01,-17.17},{41.01,17.17},{17.17,41.46},{0,41.46}};
                Vec3[] leaf = new Vec3[outline.length];
                for (int i = 0; i < leaf.length; i++) leaf[i] = new Vec3(sign*(outline[i][0]+30), 18.76, outline[i][1]);
                ring(result, leaf);
            }
        } else {
            ring(result, octagon(41.46, 17.17, 10.76));
            result.add(new Segment(new Vec3(0,10.76,-41.46), new Vec3(0,10.76,41.46)));
        }
        return List.copyOf(result);
    }

    /**
     * Corners of an axis-aligned octagon at height y: R is the half-width to each flat side and c
     * is half the length of those sides, so vertices lie at (±c, ±R) and (±R, ±c).
     */
    private static Vec3[] octagon(double R, double c, double y) {
        return new Vec3[] {
                new Vec3(-c,y,-R), new Vec3(c,y,-R), new Vec3(R,y,-c), new Vec3(R,y,c),
                new Vec3(c,y,R), new Vec3(-c,y,R), new Vec3(-R,y,c), new Vec3(-R,y,-c)
        };
    }

    private static void ring(List<Segment> result, Vec3[] points) {
        // The modulo joins the last point back to the first, closing the loop.
        for (int i = 0; i < points.length; i++) result.add(new Segment(points[i], points[(i + 1) % points.length]));
    }
}
