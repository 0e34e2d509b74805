/*
 * Wraps another vertex consumer and clips geometry to a rectangular window in model space.
 * Vertices are buffered four at a time, and each position is mapped back through the inverse of
 * the pose given at construction. When the fourth vertex ends, the quad is forwarded unchanged,
 * forwarded as its clipped four-corner polygon, or split into triangles sent as quads with a
 * repeated last vertex. The clipping is done by a FrameBoundsClipper working on the buffered float
 * records.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class DoorFrameClipConsumer implements VertexConsumer {
    private final VertexConsumer output;
    private final Matrix4f toModel;
    private final float minX;
    private final float maxX;
    private final float minY;
    private final float maxY;

    /**
     * Record fields are 0..2 input position, 3..6 rgba, 7..8 uv, 9..10 overlay, 11..12 light,
     * 13..14 normal x and y, and 15..17 model-space position. All are floats so that one loop can
     * interpolate every attribute.
     */
    private final float[][] quad = new float[4][18];
    private final FrameBoundsClipper clipper = new FrameBoundsClipper();
    private final Vector3f positionScratch = new Vector3f();
    private int index;
    private float[] vertex = quad[0];
    private boolean defaultColor;
    private int r = 255;
    private int g = 255;
    private int b = 255;
    private int a = 255;
    /**
     * Holds the normal z of the quad's first vertex, which every emitted vertex of that quad
     * reuses; normal x and y stay per vertex.
     */
    private float normalZ;

    DoorFrameClipConsumer(VertexConsumer output, Matrix4f modelPose) {
        this(output, modelPose, -1.5F, 1.5F, 0.0F, 3.0F);
    }

    DoorFrameClipConsumer(VertexConsumer output, Matrix4f modelPose, float minX, float maxX, float minY, float maxY) {
        this.output = output;
        // The pose is copied before inverting, so the caller's matrix is left unchanged and later
        // changes to it have no effect here.
        this.toModel = new Matrix4f(modelPose).invert();
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        vertex[0] = (float) x;
        vertex[1] = (float) y;
        vertex[2] = (float) z;

        Vector3f p = toModel.transformPosition(positionScratch.set((float) x, (float) y, (float) z));
        // Only the model-space copy is snapped; the output position stays as received.
        vertex[15] = snapToFrame(p.x, minX, maxX);
        vertex[16] = snapToFrame(p.y, minY, maxY);
        vertex[17] = p.z;
        // The default colour is filled in as soon as the position arrives, and a later colour call
        // for the same vertex still overwrites it.
        if (defaultColor) m_6122_(r, g, b, a);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        vertex[3] = r;
        vertex[4] = g;
        vertex[5] = b;
        vertex[6] = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        vertex[7] = u;
        vertex[8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        vertex[9] = u;
        vertex[10] = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        vertex[11] = u;
        vertex[12] = v;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        vertex[13] = x;
        vertex[14] = y;
        if (index == 0) normalZ = z;
        return this;
    }

    @Override
    public void m_5752_() {
        if (++index < 4) {
            vertex = quad[index];
            return;
        }

        boolean inside = true;
        for (float[] point : quad) {
            // The quad passes through untouched only if all four model-space corners lie inside
            // the bounds, boundaries included.
            if (point[15] < minX || point[15] > maxX || point[16] < minY || point[16] > maxY) {
                inside = false;
                break;
            }
        }

        if (inside) {
            for (float[] point : quad) emit(point, normalZ);
        } else {
            int count = clipper.clip(quad, minX, maxX, minY, maxY);
            float[][] polygon = clipper.polygon();
            // A clipped count of 3 gives one triangle, 5 gives three triangles (0-1-2, 0-2-3,
            // 0-3-4), and 0 sends nothing.
            if (count == 4) {
                for (int i = 0; i < count; i++) emit(polygon[i], normalZ);
            } else {
                // Fan-triangulate, emitting each triangle as a degenerate quad.
                for (int i = 1; i + 1 < count; i++) {
                    emit(polygon[0], normalZ);
                    emit(polygon[i], normalZ);
                    emit(polygon[i + 1], normalZ);
                    emit(polygon[i + 1], normalZ);
                }
            }
        }

        index = 0;
        vertex = quad[0];
    }

    /**
     * Pulls values within 0.0001 of a bound exactly onto it; for example 1.50005 with maxX 1.5
     * becomes 1.5. Float error on a vertex lying on the frame edge then cannot mark the quad as
     * outside and clip off a sliver.
     */
    private static float snapToFrame(float value, float minimum, float maximum) {
        float epsilon = 0.0001F;
        if (Math.abs(value - minimum) <= epsilon) return minimum;
        if (Math.abs(value - maximum) <= epsilon) return maximum;
        return value;
    }

    /**
     * Clips a polygon list against one axis-aligned plane. Points on the inside (>= boundary when
     * minimum, <= otherwise) are kept, and an interpolated point is inserted at each crossing; an
     * empty input gives an empty list.
     */
    static List<float[]> clip(List<float[]> input, int axis, float boundary, boolean minimum) {
        List<float[]> result = new ArrayList<>(8);
        if (input.isEmpty()) return result;

        float[] previous = input.get(input.size() - 1);
        boolean wasInside = minimum ? previous[axis] >= boundary : previous[axis] <= boundary;
        for (float[] current : input) {
            boolean inside = minimum ? current[axis] >= boundary : current[axis] <= boundary;
            if (inside != wasInside) {
                // The two values straddle the boundary here, so the divisor cannot be zero. t is
                // the fraction along the edge from previous to current.
                float t = (boundary - previous[axis]) / (current[axis] - previous[axis]);
                float[] intersection = new float[current.length];
                for (int i = 0; i < intersection.length; i++) {
                    intersection[i] = previous[i] + t * (current[i] - previous[i]);
                }
                intersection[axis] = boundary;
                result.add(intersection);
            }
            if (inside) result.add(current);
            previous = current;
            wasInside = inside;
        }
        return result;
    }

    /**
     * The integer attributes are rounded back because interpolation can leave them fractional; nz
     * is the normal z shared across the quad.
     */
    private void emit(float[] v, float nz) {
        output.m_5483_(v[0], v[1], v[2])
                .m_6122_(Math.round(v[3]), Math.round(v[4]), Math.round(v[5]), Math.round(v[6]))
                .m_7421_(v[7], v[8])
                .m_7122_(Math.round(v[9]), Math.round(v[10]))
                .m_7120_(Math.round(v[11]), Math.round(v[12]))
                .m_5601_(v[13], v[14], nz)
                .m_5752_();
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        defaultColor = true;
    }

    @Override
    public void m_141991_() {
        defaultColor = false;
    }
}
