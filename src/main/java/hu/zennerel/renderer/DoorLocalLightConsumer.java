/*
 * Re-lights geometry from the surrounding world instead of using the light passed in. Each quad is
 * buffered and its positions are mapped into block space through the given matrix. When the fourth
 * vertex ends, a small quad gets a light sample at each corner. A quad longer than about one block
 * along an edge is split into a grid of bilinearly interpolated sub-quads, with each grid corner
 * sampled through the DoorLightSampler.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class DoorLocalLightConsumer implements VertexConsumer {
    private final VertexConsumer output;
    private final Matrix4f toBlock;
    private final DoorLightSampler lighting;

    // 0..2: input pos, 3..6: rgba, 7..8: uv, 9..10: overlay,
    // 11..12: source unused light, 13..15: normal, 16..18: block-space pos.
    private final float[][] quad = new float[4][19];
    private final float[] interpolated = new float[19];
    private final Vector3f positionScratch = new Vector3f();
    private final Vector3f normalScratch = new Vector3f();
    /**
     * Stores light per grid corner so neighbouring sub-quads reuse it; the array grows when a
     * larger grid is needed and is never shrunk.
     */
    private int[] gridLight = new int[4];
    private int index;
    private boolean defaultColor;
    private int r = 255;
    private int g = 255;
    private int b = 255;
    private int a = 255;

    DoorLocalLightConsumer(VertexConsumer output, Matrix4f toBlock, DoorLightSampler lighting) {
        this.output = output;
        // The matrix is kept by reference, so later changes the caller makes to it affect the
        // vertices that follow.
        this.toBlock = toBlock;
        this.lighting = lighting;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        float[] v = quad[index];
        v[0] = (float) x;
        v[1] = (float) y;
        v[2] = (float) z;
        Vector3f p = toBlock.transformPosition(positionScratch.set((float) x, (float) y, (float) z));
        v[16] = p.x;
        v[17] = p.y;
        v[18] = p.z;
        if (defaultColor) m_6122_(r, g, b, a);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        float[] v = quad[index];
        v[3] = r;
        v[4] = g;
        v[5] = b;
        v[6] = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        quad[index][7] = u;
        quad[index][8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        quad[index][9] = u;
        quad[index][10] = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        quad[index][11] = u;
        quad[index][12] = v;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        quad[index][13] = x;
        quad[index][14] = y;
        quad[index][15] = z;
        return this;
    }

    @Override
    public void m_5752_() {
        if (++index < 4) return;

        // Columns follow edges 0-1 and 3-2, and rows follow edges 0-3 and 1-2, matching the u and
        // v directions used in emit.
        int columns = segments(quad[0], quad[1], quad[3], quad[2]);
        int rows = segments(quad[0], quad[3], quad[1], quad[2]);
        Vector3f normal = toBlock.transformDirection(normalScratch.set(quad[0][13], quad[0][14], quad[0][15]));
        // The normal is scaled to 0.05 so samples are taken just off the surface; a zero normal
        // stays zero and gives no offset.
        if (normal.lengthSquared() > 0.0F) normal.normalize().mul(0.05F);

        if (columns == 1 && rows == 1) {
            for (float[] point : quad) write(point, lighting.sampleSurface(point[16], point[17], point[18], normal));
            index = 0;
            return;
        }

        int stride = columns + 1;
        int points = stride * (rows + 1);
        if (gridLight.length < points) gridLight = new int[points];
        // -1 marks grid corners not yet sampled.
        Arrays.fill(gridLight, 0, points, -1);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                float u0 = (float) col / columns;
                float u1 = (float) (col + 1) / columns;
                float v0 = (float) row / rows;
                float v1 = (float) (row + 1) / rows;
                // Corners run 0,1,2,3 around each cell in the source order. For example, with 2
                // columns the stride is 3, so cell (row 1, col 1) uses grid points 4, 5, 8 and 7.
                emit(u0, v0, normal, row * stride + col);
                emit(u1, v0, normal, row * stride + col + 1);
                emit(u1, v1, normal, (row + 1) * stride + col + 1);
                emit(u0, v1, normal, (row + 1) * stride + col);
            }
        }
        index = 0;
    }

    private static int segments(float[] a, float[] b, float[] c, float[] d) {
        // The count is the longer edge length in blocks, rounded up and clamped to 1..64. The
        // 0.0001 tolerance keeps an edge of exactly 2.0 at 2 segments, while 2.3 gives 3.
        return Math.max(1, Math.min(64, (int) Math.ceil(Math.max(distance(a, b), distance(c, d)) - 0.0001)));
    }

    private static double distance(float[] a, float[] b) {
        double x = a[16] - b[16];
        double y = a[17] - b[17];
        double z = a[18] - b[18];
        return Math.sqrt(x * x + y * y + z * z);
    }

    private void emit(float u, float v, Vector3f normal, int point) {
        float[] p = interpolated;
        for (int i = 0; i < p.length; i++) {
            p[i] = (1.0F - v) * ((1.0F - u) * quad[0][i] + u * quad[1][i]) +
                    v * ((1.0F - u) * quad[3][i] + u * quad[2][i]);
        }
        int light = gridLight[point];
        if (light == -1) {
            light = lighting.sampleSurface(p[16], p[17], p[18], normal);
            gridLight[point] = light;
        }
        write(p, light);
    }

    private void write(float[] p, int light) {
        output.m_5483_(p[0], p[1], p[2])
                .m_6122_(Math.round(p[3]), Math.round(p[4]), Math.round(p[5]), Math.round(p[6]))
                .m_7421_(p[7], p[8])
                .m_7122_(Math.round(p[9]), Math.round(p[10]))
                .m_7120_(light & 0xffff, (light >>> 16) & 0xffff)
                .m_5601_(p[13], p[14], p[15])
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
