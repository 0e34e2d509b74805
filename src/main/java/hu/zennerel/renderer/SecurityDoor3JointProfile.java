/*
 * Builds a height profile of the security door model from its geometry and animation JSON
 * resources, once, and uses it to decide where two adjacent door members need a joint strip
 * between them. load() reduces each wide cube to its Y–Z cross-section and keeps its height
 * ranges, the bone parent links and the widest edge gap. bounds() shifts those ranges by the
 * summed bone offsets of a pose, and offsets() samples those offsets from the keyframed
 * animations. joint() maps a neighbour's span into this member's frame and intersects it with the
 * own span.
 */
package hu.zennerel.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.zennerel.util.SecurityDoor3Mount;
import hu.zennerel.util.SecurityDoor3Rows;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

/**
 * Only one instance exists, created by load() into MODEL through the private constructor;
 * sampledSurfaces is filled in later on demand.
 */
final class SecurityDoor3JointProfile {
    /**
     * HALF_DEPTH and END_INSET are compile-time constants, so load() already sees their values
     * even though MODEL is initialised first; an IOException during loading is rethrown as
     * IllegalStateException while this class initialises.
     */
    static final SecurityDoor3JointProfile MODEL = load();
    /**
     * Half the slab thickness in blocks: cube cross-sections are cut at plus and minus this depth,
     * and joint boxes span the same depth.
     */
    static final double HALF_DEPTH = 0.0625;
    /**
     * Pulled in from both ends of a joint so the box stops just short of the spans it joins;
     * joint() drops the joint when this inset makes the range collapse.
     */
    static final double END_INSET = 0.0001;

    /**
     * A vertical range in blocks; bounds() over an empty list yields min positive infinity and max
     * negative infinity.
     */
    record Span(double min, double max) {
    }

    /**
     * side is +1 or -1 and picks the right or left edge in model space, while min and max are the
     * joint's height range.
     */
    record Joint(int side, double min, double max) {
    }

    /**
     * Height range of one cube at rest, tagged with the bone whose offsets, together with those of
     * its ancestors, move it.
     */
    private record Part(String bone, double min, double max) {
    }

    private final Map<String, String> parents;
    private final List<Part> parts;
    private final List<Part> surfaces;
    /**
     * Cache of surfaceBounds for each pose 0 to 120, filled lazily by surfaceBounds(int).
     */
    private final Span[] sampledSurfaces = new Span[121];
    private final JsonObject animations;
    /**
     * Largest gap in blocks between a wide cube's X end and the block edge at ±8 pixels, plus
     * 0.001; box() uses it as half the joint's X thickness.
     */
    final double halfWidth;

    private SecurityDoor3JointProfile(Map<String, String> parents, List<Part> parts,
                                      List<Part> surfaces, JsonObject animations, double halfWidth) {
        this.parents = parents;
        this.parts = parts;
        this.surfaces = surfaces;
        this.animations = animations;
        this.halfWidth = halfWidth;
    }

    /**
     * Resolves path under the mod's assets folder on the classpath and parses it as one JSON
     * object; a missing resource becomes an IOException, so load() reports it the same way as a
     * read error.
     */
    private static JsonObject resource(String path) throws IOException {
        try (InputStream input = SecurityDoor3JointProfile.class
                .getResourceAsStream("/assets/g3project_doors_reborn/" + path)) {
            if (input == null) {
                throw new IOException("Missing MTD resource: " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }

    private static double number(JsonArray array, int index) {
        return array.get(index).getAsDouble();
    }

    /**
     * Only the first geometry entry is read. A bone's parent is recorded even when the bone has no
     * cubes, since bounds() walks through such bones.
     */
    private static SecurityDoor3JointProfile load() {
        try {
            JsonObject geo = resource("geo/securitydoor3.geo.json")
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            Map<String, String> parents = new HashMap<>();
            List<Part> parts = new ArrayList<>();
            List<Part> surfaces = new ArrayList<>();
            double contactHalfWidth = 0.0;

            for (JsonElement element : geo.getAsJsonArray("bones")) {
                JsonObject bone = element.getAsJsonObject();
                String name = bone.get("name").getAsString();
                if (bone.has("parent")) {
                    parents.put(name, bone.get("parent").getAsString());
                }
                if (!bone.has("cubes")) {
                    continue;
                }
                for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                    JsonObject cube = cubeElement.getAsJsonObject();
                    JsonArray origin = cube.getAsJsonArray("origin");
                    JsonArray size = cube.getAsJsonArray("size");
                    // Inflate grows the cube on every side before the corners are taken.
                    double inflate = cube.has("inflate") ? cube.get("inflate").getAsDouble() : 0.0;
                    double[][] polygon = new double[4][2];
                    // Only rotation about the X axis can be flattened into the Y–Z plane, so any Y
                    // or Z rotation aborts loading.
                    if (cube.has("rotation")) {
                        JsonArray rotation = cube.getAsJsonArray("rotation");
                        if (number(rotation, 1) != 0.0 || number(rotation, 2) != 0.0) {
                            throw new IllegalStateException("Unsupported MTD joint cube rotation");
                        }
                    }
                    double angle = cube.has("rotation")
                        ? Math.toRadians(number(cube.getAsJsonArray("rotation"), 0)) : 0.0;
                    JsonArray pivot = cube.has("pivot") ? cube.getAsJsonArray("pivot") : new JsonArray();
                    // Bit 0 of each corner picks low or high Y and bit 1 picks low or high Z; the
                    // order 0, 1, 3, 2 walks around the rectangle, so consecutive points form the
                    // edges that line() expects.
                    int[] corners = {0, 1, 3, 2};
                    for (int i = 0; i < corners.length; i++) {
                        int corner = corners[i];
                        double y = number(origin, 1) + ((corner & 1) == 0 ? -inflate : number(size, 1) + inflate);
                        double z = number(origin, 2) + ((corner & 2) == 0 ? -inflate : number(size, 2) + inflate);
                        // Rotates the point about the pivot's Y and Z by angle; a 90° turn maps an
                        // offset (dy, dz) of (1, 0) to (0, 1).
                        if (angle != 0.0) {
                            double py = number(pivot, 1);
                            double pz = number(pivot, 2);
                            double dy = y - py;
                            double dz = z - pz;
                            y = py + Math.cos(angle) * dy - Math.sin(angle) * dz;
                            z = pz + Math.sin(angle) * dy + Math.cos(angle) * dz;
                        }
                        // Converts pixels to blocks.
                        polygon[i][0] = y / 16.0;
                        polygon[i][1] = z / 16.0;
                    }
                    // Only cubes longer than 14 pixels along X add to the surfaces, the parts and
                    // the width.
                    if (number(size, 0) > 14.0) {
                        double min = Arrays.stream(polygon).mapToDouble(point -> point[0]).min().orElseThrow();
                        double max = Arrays.stream(polygon).mapToDouble(point -> point[0]).max().orElseThrow();
                        // surfaces keep the full height range of the rotated rectangle.
                        surfaces.add(new Part(name, min, max));
                        // parts keep only the heights covered at both the front and the back
                        // depth. For example, front 0..1 and back 0.1..1.1 give 0.1..1, and a cube
                        // that misses either depth or leaves no overlap adds nothing.
                        Span front = line(polygon, -HALF_DEPTH);
                        Span back = line(polygon, HALF_DEPTH);
                        if (front != null && back != null) {
                            double common0 = Math.max(front.min(), back.min());
                            double common1 = Math.min(front.max(), back.max());
                            if (common1 > common0) {
                                parts.add(new Part(name, common0, common1));
                            }
                        }
                        // Edge gap example: origin -7.5 and size 15 pixels give 0.5 - 7.5/16 =
                        // 0.03125 on both sides; a cube that reaches or passes ±8 gives a negative
                        // gap, which is clamped to 0.
                        double cubeMin = number(origin, 0) - inflate;
                        double cubeMax = number(origin, 0) + number(size, 0) + inflate;
                        contactHalfWidth = Math.max(contactHalfWidth, Math.max(0.0,
                                Math.max(0.5 + cubeMin / 16.0, 0.5 - cubeMax / 16.0)));
                    }
                }
            }

            // The 0.001 is added even when every gap is 0, so the joint box always keeps some
            // thickness.
            return new SecurityDoor3JointProfile(Map.copyOf(parents), List.copyOf(parts), List.copyOf(surfaces),
                resource("animations/securitydoor3.animation.json").getAsJsonObject("animations"),
                contactHalfWidth + 0.001);
        } catch (IOException error) {
            throw new IllegalStateException("Cannot load MTD joint profile", error);
        }
    }

    // Intersects the polygon with the line at depth z and returns the covered height range.
    private static Span line(double[][] polygon, double z) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 4; i++) {
            double[] a = polygon[i];
            double[] b = polygon[(i + 1) % 4];
            // Edges whose Z range does not include z, within a tolerance of 1e-9, are skipped.
            if (z < Math.min(a[1], b[1]) - 1.0E-9 || z > Math.max(a[1], b[1]) + 1.0E-9) {
                continue;
            }
            // An edge lying along the line contributes both of its endpoints; otherwise the
            // crossing height is interpolated. For example, a = (0, 0), b = (1, 0.1) and z = 0.05
            // give y = 0.5.
            if (Math.abs(b[1] - a[1]) < 1.0E-9) {
                min = Math.min(min, Math.min(a[0], b[0]));
                max = Math.max(max, Math.max(a[0], b[0]));
            } else {
                double y = a[0] + (b[0] - a[0]) * (z - a[1]) / (b[1] - a[1]);
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }
        // A single touching point, or no crossing at all, leaves max <= min and yields null, which
        // load() treats as no coverage.
        return max > min ? new Span(min, max) : null;
    }

    /**
     * Height range of the full-depth parts at the given bone offsets, which are pixel Y offsets
     * keyed by bone name.
     */
    Span bounds(Map<String, Float> offsets) {
        return bounds(parts, offsets);
    }

    /**
     * Same as bounds(), but over the full cross-section heights.
     */
    Span surfaceBounds(Map<String, Float> offsets) {
        return bounds(surfaces, offsets);
    }

    /**
     * Poses outside 0..120 are clamped, so -5 reads pose 0 and 200 reads pose 120; each pose is
     * computed once and then reused.
     */
    Span surfaceBounds(int pose) {
        int p = Math.max(0, Math.min(120, pose));
        if (sampledSurfaces[p] == null) {
            sampledSurfaces[p] = surfaceBounds(offsets(p));
        }
        return sampledSurfaces[p];
    }

    private Span bounds(List<Part> source, Map<String, Float> offsets) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Part part : source) {
            double offset = 0.0;
            // Offsets accumulate up the parent chain, so a part moves with every ancestor, and
            // bones missing from offsets count as 0. For example, a child offset of 8 and a parent
            // offset of 8 pixels shift the part by 1 block.
            for (String bone = part.bone(); bone != null; bone = parents.get(bone)) {
                offset += offsets.getOrDefault(bone, 0.0f) / 16.0f;
            }
            min = Math.min(min, part.min() + offset);
            max = Math.max(max, part.max() + offset);
        }
        return new Span(min, max);
    }

    /**
     * Poses up to 60 sample the open animation at pose/20 seconds and higher poses sample the
     * close animation at (pose-60)/20, so pose 75 reads close at 0.75 s. Only the Y component of
     * each position is used.
     */
    Map<String, Float> offsets(int pose) {
        JsonObject bones = animations.getAsJsonObject(pose <= 60 ? "open" : "close")
            .getAsJsonObject("bones");
        double time = (pose <= 60 ? pose : pose - 60) / 20.0;
        Map<String, Float> offsets = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : bones.entrySet()) {
            JsonObject bone = entry.getValue().getAsJsonObject();
            if (!bone.has("position")) {
                continue;
            }
            JsonElement position = bone.get("position");
            // An array position is a fixed offset with no keyframes.
            if (position.isJsonArray()) {
                offsets.put(entry.getKey(), position.getAsJsonArray().get(1).getAsFloat());
                continue;
            }
            // Keyframe keys are times in seconds, sorted numerically by the TreeMap.
            TreeMap<Double, Float> frames = new TreeMap<>();
            for (Map.Entry<String, JsonElement> frame : position.getAsJsonObject().entrySet()) {
                frames.put(Double.parseDouble(frame.getKey()),
                    frame.getValue().getAsJsonObject().getAsJsonArray("vector").get(1).getAsFloat());
            }
            // Times before the first or after the last keyframe clamp to that frame's value: the
            // missing floor or ceiling falls back to the end entry, and mix becomes 0 when both
            // entries match. Between frames the value is linear, so frames 0→0 and 1.5→24 at 0.75
            // s give mix 0.5 and a value of 12.
            Map.Entry<Double, Float> low = frames.floorEntry(time);
            Map.Entry<Double, Float> high = frames.ceilingEntry(time);
            if (low == null) {
                low = frames.firstEntry();
            }
            if (high == null) {
                high = frames.lastEntry();
            }
            double mix = high.getKey().equals(low.getKey()) ? 0.0
                : (time - low.getKey()) / (high.getKey() - low.getKey());
            offsets.put(entry.getKey(),
                (float) (low.getValue() + (high.getValue() - low.getValue()) * mix));
        }
        return offsets;
    }

    /**
     * Rotates the facing's base right vector (SOUTH -X, EAST +Z, WEST -Z, any other facing +X) by
     * the mount transform, then turns the result back into a Direction with m_122372_.
     */
    static Direction modelRight(Direction facing, Direction mount) {
        Vector3f base = switch (facing) {
            case SOUTH -> new Vector3f(-1, 0, 0);
            case EAST -> new Vector3f(0, 0, 1);
            case WEST -> new Vector3f(0, 0, -1);
            default -> new Vector3f(1, 0, 0);
        };
        SecurityDoor3Mount.transform(mount).transformDirection(base);
        return Direction.m_122372_(base.x, base.y, base.z);
    }

    /**
     * Returns empty unless the members are adjacent and other's origin offset, projected on self's
     * positive width direction, is exactly 1.
     */
    static Optional<Joint> joint(SecurityDoor3Rows.Member self, Span own,
                                 SecurityDoor3Rows.Member other, Span adjacent) {
        if (!SecurityDoor3Rows.adjacent(self, other)) {
            return Optional.empty();
        }
        Direction width = Direction.m_122387_(self.widthAxis(), Direction.AxisDirection.POSITIVE);
        BlockPos delta = other.origin().m_121996_(self.origin());
        if (width.m_122429_() * delta.m_123341_() + width.m_122430_() * delta.m_123342_()
                + width.m_122431_() * delta.m_123343_() != 1) {
            return Optional.empty();
        }

        // Each anchor is the origin's coordinate along self's length axis, plus 1 when that
        // member's mount sign is negative.
        int sign = self.mount().m_122421_().m_122540_();
        int otherSign = other.mount().m_122421_().m_122540_();
        Direction.Axis axis = self.lengthAxis();
        double ownAnchor = axis.m_7863_(self.origin().m_123341_(), self.origin().m_123342_(),
                self.origin().m_123343_()) + (sign < 0 ? 1 : 0);
        double otherAnchor = axis.m_7863_(other.origin().m_123341_(), other.origin().m_123342_(),
            other.origin().m_123343_()) + (otherSign < 0 ? 1 : 0);
        // The neighbour's span is shifted by the anchor difference and flipped when the signs
        // differ. For example, with sign 1, otherSign -1, anchors 3 and 4 and adjacent 0.2..0.8, a
        // is 0.8 and b is 0.2; intersected with an own span of 0..1 this gives 0.2001..0.7999.
        double shift = (otherAnchor - ownAnchor) * sign;
        double a = shift + sign * otherSign * adjacent.min();
        double b = shift + sign * otherSign * adjacent.max();
        double min = Math.max(own.min(), Math.min(a, b)) + END_INSET;
        double max = Math.min(own.max(), Math.max(a, b)) - END_INSET;
        if (max <= min) {
            return Optional.empty();
        }
        // side is 1 when self's model-right direction equals the positive width direction, which
        // box() turns into an X position of +0.5; otherwise it is -1, giving -0.5.
        int side = modelRight(self.facing(), self.mount()) == width ? 1 : -1;
        return Optional.of(new Joint(side, min, max));
    }
}
