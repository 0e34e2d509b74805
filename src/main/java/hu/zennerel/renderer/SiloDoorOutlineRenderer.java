/*
 * Draws the precomputed silo door outline for one controller into a caller-supplied vertex buffer,
 * two vertices per segment, in camera-relative coordinates built from the controller position and
 * the facing.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class SiloDoorOutlineRenderer {
    private SiloDoorOutlineRenderer() { }

    public static void render(PoseStack poses, VertexConsumer buffer, BlockPos controller,
                              Direction facing, boolean open, Vec3 camera) {
        poses.m_85836_();
        // Translating by controller minus camera keeps vertex coordinates small near the viewer.
        // The push and pop around it leave the caller's pose unchanged.
        poses.m_85837_(controller.m_123341_() - camera.f_82479_,
                controller.m_123342_() - camera.f_82480_,
                controller.m_123343_() - camera.f_82481_);
        PoseStack.Pose pose = poses.m_85850_();
        for (SiloDoorOutlineGeometry.Segment segment : SiloDoorOutlineGeometry.segments(open)) {
            Vec3 a = SiloDoorOutlineGeometry.relativeToController(segment.from(), facing);
            Vec3 b = SiloDoorOutlineGeometry.relativeToController(segment.to(), facing);
            // Each vertex of a segment carries that segment's unit direction from start to end as
            // its normal.
            Vec3 normal = b.m_82546_(a).m_82541_();
            vertex(buffer, pose, a, normal); vertex(buffer, pose, b, normal);
        }
        poses.m_85849_();
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vec3 p, Vec3 n) {
        // Position goes through the pose matrix and the normal through the pose's normal matrix;
        // the colour is black at 0.4 alpha.
        buffer.m_252986_(pose.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(0.0f, 0.0f, 0.0f, 0.4f)
                .m_252939_(pose.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }
}
