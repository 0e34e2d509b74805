/*
 * Holds the line segments of an outline, in sixteenths of a block around a centre. Two 32-wide
 * squares at heights 12.80 and 16.25 are joined at their corners, with a 48-point ring of radius
 * 13.20 and a lid ring of radius 12.90. When open, the lid ring swings 100 degrees about a hinge,
 * and a second lid ring plus four joining lines are added. Both variants are built once into
 * unmodifiable lists shared by every caller of segments.
 */
package hu.zennerel.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class HatchDoor2OutlineGeometry {
    public record Segment(Vec3 from, Vec3 to) {
    }

    /**
     * Closed has 4 + 4 + 4 + 48 + 48 = 108 segments; open adds 48 + 4, for 160.
     */
    private static final List<Segment> CLOSED = create(false);
    private static final List<Segment> OPEN = create(true);

    private HatchDoor2OutlineGeometry() {
    }

    public static List<Segment> segments(boolean open) {
        return open ? OPEN : CLOSED;
    }

    /**
     * Divides by 16, turns about the vertical axis for the facing and adds 1 on X and Z. For
     * example, (16, 8, 0) facing EAST gives (1, 0.5, 2). NORTH, UP and DOWN leave the point
     * unturned.
     */
    public static Vec3 relativeToController(Vec3 point, Direction direction) {
        double x = point.f_82479_ / 16;
        double z = point.f_82481_ / 16;
        double rotatedX;
        double rotatedZ;
        switch (direction) {
            case SOUTH -> {
                rotatedX = -x;
                rotatedZ = -z;
            }
            case WEST -> {
                rotatedX = z;
                rotatedZ = -x;
            }
            case EAST -> {
                rotatedX = -z;
                rotatedZ = x;
            }
            default -> {
                rotatedX = x;
                rotatedZ = z;
            }
        }
        return new Vec3(1 + rotatedX, point.f_82480_ / 16, 1 + rotatedZ);
    }

    private static List<Segment> create(boolean open) {
        List<Segment> lines = new ArrayList<>();
        Vec3[] lower = square(12.80D);
        Vec3[] upper = square(16.25D);
        ring(lines, lower);
        ring(lines, upper);
        for (int index = 0; index < 4; index++) {
            lines.add(new Segment(lower[index], upper[index]));
        }

        ring(lines, circle(13.20D, 15.63D, false));
        Vec3[] lidTop = circle(12.90D, 15.38D, open);
        ring(lines, lidTop);

        if (open) {
            Vec3[] lidBottom = circle(12.90D, 13.57D, true);
            ring(lines, lidBottom);
            // Indices 0, 12, 24 and 36 are the quarter points of the 48-point rings.
            for (int index = 0; index < 48; index += 12) {
                lines.add(new Segment(lidTop[index], lidBottom[index]));
            }
        }
        return List.copyOf(lines);
    }

    private static Vec3[] square(double top) {
        return new Vec3[]{
                new Vec3(-16, top, -16), new Vec3(16, top, -16),
                new Vec3(16, top, 16), new Vec3(-16, top, 16)
        };
    }

    private static Vec3[] circle(double radius, double top, boolean opening) {
        Vec3[] points = new Vec3[48];
        double angle = Math.toRadians(100);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        for (int index = 0; index < points.length; index++) {
            // Each step is 7.5 degrees; index 0 lies at x 0 with z equal to the radius.
            double sectorAngle = 2 * Math.PI * index / points.length;
            double x = radius * Math.sin(sectorAngle);
            double z = radius * Math.cos(sectorAngle);
            if (opening) {
                // Rotate the point about the lid hinge (y = 15.5, z = 12.8)
                double y = top - 15.5D;
                z -= 12.8D;
                // With cos 100° ≈ -0.174 and sin 100° ≈ 0.985, index 0 of the top lid ring
                // (offsets y -0.12, z 0.1) lands near y 15.42, z 12.66.
                points[index] = new Vec3(x, 15.5D + cos * y - sin * z, 12.8D + sin * y + cos * z);
            } else {
                points[index] = new Vec3(x, top, z);
            }
        }
        return points;
    }

    private static void ring(List<Segment> lines, Vec3[] points) {
        for (int index = 0; index < points.length; index++) {
            // The modulo closes each ring by joining the last point back to the first.
            lines.add(new Segment(points[index], points[(index + 1) % points.length]));
        }
    }
}
