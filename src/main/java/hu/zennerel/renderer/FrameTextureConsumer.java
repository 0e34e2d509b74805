/*
 * Wraps another VertexConsumer and collects each four-vertex quad. It re-emits the quad cut into
 * one piece per block-sized tile of the face the quad lies on. The face comes from the first
 * vertex's normal, after undoing the model pose with toModel. Positions are mapped the same way
 * into face-plane coordinates in slots 7 and 8. FrameTileClipper does the cutting, and emit writes
 * each piece to output with texture coordinates redrawn inside that face's sprite region and color
 * scaled by its tint.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class FrameTextureConsumer implements VertexConsumer {
    private final VertexConsumer output;
    private final Matrix4f toModel;

    record Material(float u0, float u1, float v0, float v1, int tint) {
    }
    /**
     * Indexed by Direction ordinal; emit reads the entry for the face chosen for the current quad.
     */
    private final Material[] materials = new Material[6];
    /**
     * Each vertex has 16 floats: 0-2 position, 3-6 color, 7-8 face-plane coordinates, 9-10 and
     * 11-12 the two int pairs, and 13-15 normal. The clipper interpolates all sixteen.
     */
    private final float[][] quad = new float[4][16];
    private int vertexIndex;
    /**
     * Always points at quad[vertexIndex], so the setters write into the vertex being built.
     */
    private float[] vertex = quad[0];
    private final FrameTileClipper clipper = new FrameTileClipper();
    private final Vector3f scratch = new Vector3f();

    FrameTextureConsumer(VertexConsumer output, Matrix4f modelPose, Material[] materials) {
        this.output = output;
        this.toModel = new Matrix4f(modelPose).invert();
        // Only the first six entries are copied, so the array must hold at least six, one per
        // Direction ordinal.
        System.arraycopy(materials, 0, this.materials, 0, 6);
    }

    FrameTextureConsumer(VertexConsumer output, Matrix4f modelPose, Level level,
                         BlockPos pos, BlockState state) {
        this.output = output;
        this.toModel = new Matrix4f(modelPose).invert();
        Minecraft client = Minecraft.m_91087_();
        BakedModel model = client.m_91289_().m_110910_(state);
        FrameMaterialCache.Face[] cached = FrameMaterialCache.get(model, state);
        for (int i = 0; i < cached.length; i++) {
            FrameMaterialCache.Face face = cached[i];
            // The tint color is resolved once here for this level and position. A negative tint
            // index keeps -1, which leaves colors unchanged in emit.
            int tint = face.tintIndex() < 0 ? -1
                    : client.m_91298_().m_92577_(state, level, pos, face.tintIndex());
            materials[i] = new Material(face.u0(), face.u1(), face.v0(), face.v1(), tint);
        }
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        vertex[0] = (float) x; vertex[1] = (float) y; vertex[2] = (float) z; return this;
    }

    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        vertex[3] = r; vertex[4] = g; vertex[5] = b; vertex[6] = a; return this;
    }
    /**
     * Incoming texture coordinates are dropped; emit derives them from the face-plane position
     * instead.
     */
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) {
        vertex[9] = u; vertex[10] = v; return this;
    }
    @Override public VertexConsumer m_7120_(int u, int v) {
        vertex[11] = u; vertex[12] = v; return this;
    }

    @Override public VertexConsumer m_5601_(float x, float y, float z) {
        vertex[13] = x; vertex[14] = y; vertex[15] = z; return this;
    }

    @Override public void m_5752_() {
        // The first three calls only advance to the next slot; the fourth tiles the quad and then
        // resets.
        if (++vertexIndex < 4) {
            vertex = quad[vertexIndex];
            return;
        }

        // Project the finished quad onto the face plane and re-emit it split into per-block tiles
        Vector3f n = toModel.transformDirection(scratch.set(quad[0][13], quad[0][14], quad[0][15]));
        // All four vertices are treated as sharing the first vertex's normal.
        Direction face = Direction.m_122372_(n.x, n.y, n.z);
        float minU = Float.POSITIVE_INFINITY, maxU = Float.NEGATIVE_INFINITY;
        float minV = minU, maxV = maxU;
        for (float[] p : quad) {
            Vector3f local = toModel.transformPosition(scratch.set(p[0], p[1], p[2]));
            switch (face.m_122434_()) {
                // The 0.5 shift maps a model coordinate of -0.5 to 0, so a quad spanning -0.5 to
                // 2.5 covers tiles 0, 1 and 2. V uses -y, so it grows downward.
                case X -> { p[7] = local.z + .5F; p[8] = -local.y; }
                case Y -> { p[7] = local.x + .5F; p[8] = local.z + .5F; }
                default -> { p[7] = local.x + .5F; p[8] = -local.y; }
            }
            minU = Math.min(minU, p[7]); maxU = Math.max(maxU, p[7]);
            minV = Math.min(minV, p[8]); maxV = Math.max(maxV, p[8]);
        }

        // Floor and ceil cover every tile the bounding box touches; for example, minU 0.2 and maxU
        // 2.2 visit u = 0, 1 and 2. A tile the quad misses yields count 0 and emits nothing.
        for (int u = (int) Math.floor(minU); u < Math.ceil(maxU); u++) {
            for (int v = (int) Math.floor(minV); v < Math.ceil(maxV); v++) {
                int count = clipper.tile(quad, u, v);
                float[][] polygon = clipper.polygon();
                if (count == 4) {
                    for (int i = 0; i < count; i++) emit(polygon[i], face, u, v);
                } else {
                    // Other polygons are fan-triangulated. Each triangle goes out as a quad with
                    // its last vertex doubled, because output takes vertices in fours; a count of
                    // 3 gives one such quad.
                    for (int i = 1; i + 1 < count; i++) {
                        emit(polygon[0], face, u, v);
                        emit(polygon[i], face, u, v);
                        emit(polygon[i + 1], face, u, v);
                        emit(polygon[i + 1], face, u, v);
                    }
                }
            }
        }
        vertexIndex = 0;
        vertex = quad[0];
    }

    private void emit(float[] p, Direction face, int tileU, int tileV) {
        Material material = materials[face.ordinal()];
        int tint = material.tint();
        // Position within the tile, clamped just inside 0..1 so sampling stays inside the sprite
        // region.
        float u = Math.max(0.0005F, Math.min(0.9995F, p[7] - tileU));
        float v = Math.max(0.0005F, Math.min(0.9995F, p[8] - tileV));
        // Each channel is scaled by the tint's byte over 255. Tint -1 has every bit set, so every
        // factor is 1. Tint 0x80FF00 turns red 200 into round(200 * 128 / 255) = 100.
        output.m_5483_(p[0], p[1], p[2])
                .m_6122_(Math.round(p[3] * (tint >> 16 & 255) / 255F),
                        Math.round(p[4] * (tint >> 8 & 255) / 255F),
                        Math.round(p[5] * (tint & 255) / 255F), Math.round(p[6]))
                .m_7421_(material.u0() + u * (material.u1() - material.u0()),
                        material.v0() + v * (material.v1() - material.v0()))
                .m_7122_(Math.round(p[9]), Math.round(p[10]))
                .m_7120_(Math.round(p[11]), Math.round(p[12]))
                .m_5601_(p[13], p[14], p[15]).m_5752_();
    }

    @Override public void m_7404_(int r, int g, int b, int a) {
        m_6122_(r, g, b, a);
    }
    @Override public void m_141991_() {}
}
