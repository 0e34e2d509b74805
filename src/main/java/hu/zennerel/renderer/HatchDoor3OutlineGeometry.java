/*
 * Builds the line segments of the Hatch Door III outline once for each door state, in model
 * pixels, and converts points into controller-relative coordinates through HatchDoor3Geometry. The
 * closed list has 30 segments: the 12-edge square surround, the 8-edge octagonal opening and the
 * 5-edge front chain of each leaf half. The open list has 56, adding for each half its closing
 * edge, a 6-edge underside ring and 6 verticals, with the leaf points swung open by pose.
 */
package hu.zennerel.renderer;

import hu.zennerel.util.HatchDoor3Geometry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Line segments of the Hatch Door III selection outline, in model pixels. */
public final class HatchDoor3OutlineGeometry {
    public record Segment(Vec3 from, Vec3 to) {
    }

    /**
     * Both lists are built at class load and made unmodifiable, so segments hands every caller the
     * same shared list.
     */
    private static final List<Segment> CLOSED = create(false);
    private static final List<Segment> OPEN = create(true);

    private HatchDoor3OutlineGeometry() {
    }

    public static List<Segment> segments(boolean open) {
        return open ? OPEN : CLOSED;
    }

    public static Vec3 relativeToController(Vec3 point, Direction facing) {
        var transformed = HatchDoor3Geometry.transform(facing, 0,
                point.f_82479_, point.f_82480_, point.f_82481_, false);
        return new Vec3(transformed[0], transformed[1], transformed[2]);
    }

    private static List<Segment> create(boolean open) {
        List<Segment> segments = new ArrayList<>();

        // Square surround: two rings joined at the corners.
        Vec3[] outerRing = square(13.2);
        Vec3[] braceRing = square(15.85);
        ring(segments, outerRing);
        ring(segments, braceRing);
        for (int i = 0; i < 4; i++)
            segments.add(new Segment(outerRing[i], braceRing[i]));

        // Octagonal opening of the frame.
        double[][] hole = {
                {-10.267, -13.34}, {10.267, -13.34},
                {13.34, -10.267}, {13.34, 10.267},
                {10.267, 13.34}, {-10.267, 13.34},
                {-13.34, 10.267}, {-13.34, -10.267}
        };
        Vec3[] closedOpening = new Vec3[hole.length];
        for (int i = 0; i < hole.length; i++)
            closedOpening[i] = new Vec3(hole[i][0], 15.87, hole[i][1]);
        ring(segments, closedOpening);

        for (int side : new int[]{-1, 1}) {
            // Each leaf half stops 0.06 pixels short of the centre line. With side -1 the chain
            // runs from x -0.06 to -13.30, and side 1 mirrors it.
            double[][] frame = {
                    {side * 0.06, -13.30}, {side * 10.25, -13.30},
                    {side * 13.30, -10.25}, {side * 13.30, 10.25},
                    {side * 10.25, 13.30}, {side * 0.06, 13.30}
            };
            Vec3[] front = new Vec3[frame.length];
            Vec3[] underside = new Vec3[frame.length];
            for (int i = 0; i < frame.length; i++) {
                front[i] = pose(frame[i][0], 15.85, frame[i][1],
                        side, open);
                underside[i] = pose(frame[i][0], 14.00, frame[i][1],
                        side, open);
            }
            // Only the edges between consecutive points are drawn here, so for a closed door the
            // edge along the centre line stays undrawn.
            for (int i = 0; i < frame.length - 1; i++)
                segments.add(new Segment(front[i], front[i + 1]));
            if (open) {
                // Only an open door leaf shows its closing edge and underside.
                segments.add(new Segment(front[frame.length - 1], front[0]));
                ring(segments, underside);
                for (int i = 0; i < frame.length; i++)
                    segments.add(new Segment(front[i], underside[i]));
            }
        }
        return List.copyOf(segments);
    }

    private static Vec3 pose(
            double x, double y, double z, int side, boolean open) {
        if (!open)
            return new Vec3(x, y, z);
        // Swing the leaf open, then convert back to model pixels.
        var transformed = HatchDoor3Geometry.transform(
                Direction.NORTH, side, x, y, z, true);
        // Subtracting one from x and z and multiplying all three by 16 turns the transform's
        // result back into pixels about the origin: (1.5, 1, 1) becomes (8, 16, 0).
        return new Vec3((transformed[0] - 1) * 16,
                transformed[1] * 16, (transformed[2] - 1) * 16);
    }

    private static Vec3[] square(double y) {
        return new Vec3[]{
                new Vec3(-16, y, -16), new Vec3(16, y, -16),
                new Vec3(16, y, 16), new Vec3(-16, y, 16)
        };
    }

    /**
     * Joins the last point back to the first, so n points give n segments.
     */
    private static void ring(List<Segment> segments, Vec3[] points) {
        for (int i = 0; i < points.length; i++)
            segments.add(new Segment(points[i], points[(i + 1) % points.length]));
    }
}
