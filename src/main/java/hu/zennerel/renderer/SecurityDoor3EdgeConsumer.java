/*
 * Wraps another vertex consumer and buffers four vertices at a time, so each finished quad can be
 * inspected in model space and its side-edge vertices pulled toward neighboring doors. Each
 * position call also stores the position transformed back through the inverse pose. On the fourth
 * end call, the quad is split at contact ramp boundaries if needed. Every vertex is then forwarded
 * with x adjusted by SecurityDoor3EdgeAlignment.x and re-posed only when it moved.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class SecurityDoor3EdgeConsumer implements VertexConsumer {
    private final VertexConsumer output;
    private final Matrix4f pose;
    private final Matrix4f toModel;
    private final List<SecurityDoor3EdgeAlignment.Contact> contacts;
    /**
     * Each vertex row holds 18 floats: posed position 0-2, colour 3-6, float pair 7-8, integer
     * pairs 9-10 and 11-12, normal x and y 13-14, and model-space position 15-17.
     */
    private final float[][] quad = new float[4][18];
    private final Vector3f scratch = new Vector3f();
    private int index;
    private float[] vertex = quad[0];
    private float nz;
    private boolean defaultColor;
    private int r = 255, g = 255, b = 255, a = 255;

    SecurityDoor3EdgeConsumer(VertexConsumer output, Matrix4f pose,
                              List<SecurityDoor3EdgeAlignment.Contact> contacts) {
        this.output = output;
        // The pose is copied, so later changes to the caller's matrix do not shift emitted
        // vertices, and its inverse maps incoming positions back to model space.
        this.pose = new Matrix4f(pose);
        this.toModel = new Matrix4f(pose).invert();
        this.contacts = contacts;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        vertex[0] = (float) x; vertex[1] = (float) y; vertex[2] = (float) z;
        var p = toModel.transformPosition(scratch.set((float) x, (float) y, (float) z));
        vertex[15] = p.x; vertex[16] = p.y; vertex[17] = p.z;
        // While a default colour is active, it is written right after the position; a later
        // explicit colour call overwrites it.
        if (defaultColor) m_6122_(r, g, b, a);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        vertex[3] = r; vertex[4] = g; vertex[5] = b; vertex[6] = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        vertex[7] = u; vertex[8] = v; return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        vertex[9] = u; vertex[10] = v; return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        vertex[11] = u; vertex[12] = v; return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        vertex[13] = x; vertex[14] = y; nz = z; return this;
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        this.r = r; this.g = g; this.b = b; this.a = a; defaultColor = true;
    }

    @Override
    public void m_141991_() { defaultColor = false; }

    @Override
    public void m_5752_() {
        index++;
        // Vertices are only collected until the fourth one is ended.
        if (index < 4) { vertex = quad[index]; return; }
        float low = Float.POSITIVE_INFINITY, high = Float.NEGATIVE_INFINITY;
        boolean edge = false;
        for (float[] v : quad) {
            low = Math.min(low, v[16]); high = Math.max(high, v[16]);
            // The quad counts as an edge quad only if a vertex sits at |x| in [0.49, 0.499999) in
            // model space.
            if (Math.abs(v[15]) >= 0.49f && Math.abs(v[15]) < 0.499999f) edge = true;
        }
        boolean overlaps = false;
        for (SecurityDoor3EdgeAlignment.Contact c : contacts)
            if (high >= c.min() && low <= c.max()) overlaps = true;
        if (edge && overlaps && SecurityDoor3EdgeAlignment.needsSplit(low, high, contacts)) {
            for (List<float[]> polygon : SecurityDoor3EdgeAlignment.split(quad, contacts)) {
                // Four-vertex pieces pass through. Other polygons are fanned from their first
                // vertex into triangles, and each triangle is sent as four vertices with the last
                // repeated, so the output still receives groups of four.
                if (polygon.size() == 4) for (float[] v : polygon) emit(v);
                else for (int i = 1; i + 1 < polygon.size(); i++) {
                    emit(polygon.get(0)); emit(polygon.get(i)); emit(polygon.get(i + 1)); emit(polygon.get(i + 1));
                }
            }
        } else for (float[] v : quad) emit(v);
        // Resetting the index readies the buffer for the next quad.
        index = 0;
        vertex = quad[0];
    }

    private void emit(float[] v) {
        float x = SecurityDoor3EdgeAlignment.x(v[15], v[16], contacts);
        float px = v[0], py = v[1], pz = v[2];
        // Unmoved vertices reuse their original posed position instead of going back through the
        // pose matrix.
        if (x != v[15]) {
            var p = pose.transformPosition(scratch.set(x, v[16], v[17]));
            px = p.x; py = p.y; pz = p.z;
        }
        output.m_5483_(px, py, pz)
                .m_6122_(Math.round(v[3]), Math.round(v[4]), Math.round(v[5]), Math.round(v[6]))
                .m_7421_(v[7], v[8])
                .m_7122_(Math.round(v[9]), Math.round(v[10]))
                .m_7120_(Math.round(v[11]), Math.round(v[12]))
                .m_5601_(v[13], v[14], nz)
                .m_5752_();
    }
}
