/*
 * Builds a DoorFrameClipConsumer whose model pose has its Y and Z axes exchanged, with clip bounds
 * -0.5 to 0.5.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

final class HatchDoor1Clipper {
    /**
     * With m11 and m22 zero and m12 and m21 one, the matrix maps (x, y, z) to (x, z, y).
     */
    private static final Matrix4f SWAP_Y_Z = new Matrix4f()
            .m11(0).m22(0).m12(1).m21(1);

    private HatchDoor1Clipper() {}

    static DoorFrameClipConsumer create(VertexConsumer output, Matrix4f modelPose) {
        return new DoorFrameClipConsumer(output, new Matrix4f(modelPose).mul(SWAP_Y_Z),
                -.5F, .5F, -.5F, .5F);
    }
}
