/*
 * Rewrites selected horizontal faces of a baked GeckoLib model as round, tessellated surfaces,
 * editing the bones' cube lists in place. prepare walks every bone depth-first, and prepareBone
 * asks surfaceKind to classify each quad by bone name and exact size. tessellate turns each chosen
 * face into SEGMENTS quads, whose positions and UVs face and interpolate derive from the original
 * face. Faces that don't match stay as they are, and a cube is replaced only when at least one of
 * its faces changed.
 */
package hu.zennerel.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoQuad;

/**
 * Replaces the flat, centred square top and bottom faces of the Hatch Door II
 * door and frame with round tessellated faces at runtime: the door face becomes
 * a triangle fan, the frame faces become rings of radial strips.
 */
final class HatchDoor2RoundMesh {
    /**
     * Each replaced face becomes this many quads, one for each 7.5-degree slice.
     */
    static final int SEGMENTS = 48;

    private HatchDoor2RoundMesh() {
    }

    static void prepare(software.bernie.geckolib.cache.object.BakedGeoModel model) {
        for (var bone : model.topLevelBones())
            prepareBone(bone);
    }

    private static void prepareBone(software.bernie.geckolib.cache.object.GeoBone bone) {
        var cubes = bone.getCubes();
        for (int i = 0; i < cubes.size(); i++) {
            var cube = cubes.get(i);
            // Cubes with more than six quads are skipped. This includes cubes this pass has
            // already tessellated, so a repeated pass over the same model leaves them as they are.
            if (cube.quads().length > 6) {
                continue;
            }
            java.util.List<GeoQuad> quads = new java.util.ArrayList<>();
            boolean modified = false;
            for (GeoQuad quad : cube.quads()) {
                // Null quads are skipped here, but they disappear only if the cube is rebuilt; an
                // unmodified cube keeps its original array.
                if (quad == null) {
                    continue;
                }
                // 0=leave flat, 1=circular door, 2=square frame, 3=inset ring
                int style = surfaceKind(bone.getName(), quad);
                if (style == 0) {
                    quads.add(quad);
                } else {
                    quads.addAll(tessellate(quad, style));
                    modified = true;
                }
            }
            if (modified) {
                // The rebuilt cube copies pivot, rotation, size, inflate and mirror unchanged and
                // swaps only its quad array. It is set at the same index, so the bone's cube order
                // is kept.
                cubes.set(i, new software.bernie.geckolib.cache.object.GeoCube(
                        quads.toArray(GeoQuad[]::new), cube.pivot(), cube.rotation(),
                        cube.size(), cube.inflate(), cube.mirror()));
            }
        }
        for (var child : bone.getChildBones())
            prepareBone(child);
    }

    private static int surfaceKind(String boneName, GeoQuad quad) {
        if (Math.abs(quad.normal().y) < 0.99f)
            return 0;
        float minX = Float.POSITIVE_INFINITY, maxX = -minX, minZ = minX, maxZ = -minX;
        for (var vertex : quad.vertices()) {
            minX = Math.min(minX, vertex.position().x);
            maxX = Math.max(maxX, vertex.position().x);
            minZ = Math.min(minZ, vertex.position().z);
            maxZ = Math.max(maxZ, vertex.position().z);
        }
        // The face must be centred on the origin in X and Z and be square within 1e-4. A face
        // running from -0.80625 to 0.80625 on both axes passes, with a width of 1.6125.
        if (Math.abs(minX + maxX) > 1.0e-4f || Math.abs(minZ + maxZ) > 1.0e-4f
                || Math.abs((maxX - minX) - (maxZ - minZ)) > 1.0e-4f)
            return 0;
        float width = maxX - minX;
        // The width picks the style: a door face 1.6125 wide becomes the filled disc, a frame face
        // 2.0 wide the square-to-circle frame, and a frame face 1.65 wide the thin ring. Any other
        // size stays flat.
        if (boneName.equals("door") && Math.abs(width - 1.6125f) < 1.0e-4f)
            return 1;
        if (boneName.equals("frame") && Math.abs(width - 2.0f) < 1.0e-4f)
            return 2;
        if (boneName.equals("frame") && Math.abs(width - 1.65f) < 1.0e-4f)
            return 3;
        return 0;
    }

    static List<GeoQuad> tessellate(GeoQuad quad, int style) {
        List<GeoQuad> quads = new ArrayList<>(SEGMENTS);
        // Each radius is half a matched width: 0.80625 for the 1.6125 door and 0.825 for the 1.65
        // ring. The square frame's circular hole uses the same 0.825, so the frame and the ring
        // share an edge.
        float radius = style == 1 ? 0.80625f : 0.825f;
        float innerRadius = style == 3 ? 0.790625f : radius;
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2 * i / SEGMENTS;
            double a1 = Math.PI * 2 * (i + 1) / SEGMENTS;
            float[] i0 = point(innerRadius, a0), i1 = point(innerRadius, a1);
            if (style == 1) {
                // Style 1 is a triangle fan around the centre; each slice is a quad whose last two
                // corners coincide.
                float[] pole = { 0, 0 };
                quads.add(face(quad, pole, i0, i1, i1));
            } else {
                // Style 2 runs each strip from the circle out to the square border of half-width
                // 1, which matches the 2.0-wide frame face.
                float[] o0 = style == 2 ? square(a0) : point(radius, a0);
                float[] o1 = style == 2 ? square(a1) : point(radius, a1);
                quads.add(face(quad, i0, o0, o1, i1));
            }
        }
        return quads;
    }

    private static float[] point(float radius, double angle) {
        return new float[] { (float) Math.sin(angle) * radius, (float) Math.cos(angle) * radius };
    }

    /**
     * Projects a direction onto the square of half-width 1 by dividing by its larger component. At
     * 45 degrees sin and cos are both about 0.7071, so the result is the corner (1, 1); at 0
     * degrees it is (0, 1).
     */
    private static float[] square(double angle) {
        float x = (float) Math.sin(angle), z = (float) Math.cos(angle);
        float scale = Math.max(Math.abs(x), Math.abs(z));
        return new float[] { x / scale, z / scale };
    }

    private static GeoQuad face(GeoQuad source, float[] v0, float[] v1, float[] v2, float[] v3) {
        var triangle = new float[][] { v0, v1, v2, v3 };
        // The signed areas compare winding in the XZ plane. Reversing the new corners when the
        // signs differ keeps each piece wound like the face it replaces, so the piece faces the
        // same way.
        float sourceSign = (float) Math.signum(area(source.vertices()));
        float targetSign = (float) Math.signum(area(triangle));
        if (sourceSign != targetSign)
            triangle = new float[][] { v3, v2, v1, v0 };

        var vertices = new software.bernie.geckolib.cache.object.GeoVertex[4];
        for (int i = 0; i < 4; i++)
            vertices[i] = interpolate(source, triangle[i][0], triangle[i][1]);
        return new GeoQuad(vertices, new Vector3f(source.normal()), source.direction());
    }

    /**
     * Uses the shoelace formula over X and Z: the sign of the result gives the winding direction
     * and the magnitude gives the area.
     */
    static double area(software.bernie.geckolib.cache.object.GeoVertex[] vertices) {
        double area = 0;
        for (int i = 0; i < vertices.length; i++) {
            var a = vertices[i].position();
            var b = vertices[(i + 1) % vertices.length].position();
            area += a.x * b.z - b.x * a.z;
        }
        return area / 2;
    }

    /**
     * Computes the same shoelace sum for bare (x, z) pairs, so face can compare the new polygon's
     * winding with the source quad's.
     */
    private static double area(float[][] vertices) {
        double area = 0;
        for (int i = 0; i < vertices.length; i++)
            area += vertices[i][0] * vertices[(i + 1) % vertices.length][1]
                    - vertices[(i + 1) % vertices.length][0] * vertices[i][1];
        return area / 2;
    }

    private static software.bernie.geckolib.cache.object.GeoVertex interpolate(
            GeoQuad quad, float x, float z) {
        // Takes vertex 0 as the origin and the edges to vertices 1 and 3 as axes, then solves for
        // (u, v) by Cramer's rule. With origin (-1, -1) and edges (2, 0) and (0, 2), the point (0,
        // 0) gives a determinant of 4 and u = v = 0.5, which maps to the UV midpoint.
        var o = quad.vertices()[0].position();
        var px = new Vector3f(quad.vertices()[1].position()).sub(o);
        var pz = new Vector3f(quad.vertices()[3].position()).sub(o);
        float determinant = px.x * pz.z - px.z * pz.x;
        float dx = x - o.x, dz = z - o.z;
        float u = (dx * pz.z - dz * pz.x) / determinant;
        float v = (px.x * dz - px.z * dx) / determinant;
        var source = quad.vertices();
        // Every new vertex takes vertex 0's height, so the tessellated pieces lie at the level of
        // the face they replace.
        return new software.bernie.geckolib.cache.object.GeoVertex(new Vector3f(x, o.y, z),
                source[0].texU() + u * (source[1].texU() - source[0].texU())
                        + v * (source[3].texU() - source[0].texU()),
                source[0].texV() + u * (source[1].texV() - source[0].texV())
                        + v * (source[3].texV() - source[0].texV()));
    }
}
