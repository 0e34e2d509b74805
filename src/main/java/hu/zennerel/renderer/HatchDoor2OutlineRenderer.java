/*
 * Draws the HatchDoor2 outline as line segments, two vertices each, in black at 0.40 alpha, with
 * each segment's own direction as its normal. Positions are placed at the controller block,
 * relative to the camera. Wall mounts get their orientation from extra pose transforms instead of
 * from relativeToController. All pose changes are bracketed by m_85836_ and m_85849_.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import hu.zennerel.util.HatchWallMount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class HatchDoor2OutlineRenderer {
    private HatchDoor2OutlineRenderer() {
    }

    public static void render(PoseStack poses, VertexConsumer buffer, BlockPos controller,
                              Direction direction, boolean open, boolean wall, Vec3 cameraPos) {
        poses.m_85836_();
        // Subtracting the camera position expresses everything relative to the camera, keeping the
        // translated values small.
        poses.m_85837_(controller.m_123341_() - cameraPos.f_82479_,
                controller.m_123342_() - cameraPos.f_82480_,
                controller.m_123343_() - cameraPos.f_82481_);

        if (wall) {
            // Mounts that HatchWallMount.reverse reports get a half turn first, offset 0.875 along
            // the facing's axis and 2 along the other.
            if (HatchWallMount.reverse(direction)) {
                boolean xAxis = direction.m_122434_() == Direction.Axis.X;
                poses.m_85837_(xAxis ? 0.875D : 2.0D, 0.0D, xAxis ? 2.0D : 0.875D);
                poses.m_252781_(Axis.f_252436_.m_252977_(180));
            }
            if (direction.m_122434_() == Direction.Axis.X) {
                poses.m_85837_(1.35625D, 0.0D, 2.0D);
                poses.m_252781_(Axis.f_252436_.m_252977_(90));
            } else {
                poses.m_85837_(0.0D, 0.0D, 1.35625D);
            }
            poses.m_252781_(Axis.f_252529_.m_252977_(-90));
            // The pose now carries the whole wall orientation, and NORTH takes the unturned
            // default branch of relativeToController.
            direction = Direction.NORTH;
        }

        PoseStack.Pose pose = poses.m_85850_();
        for (HatchDoor2OutlineGeometry.Segment segment :
                HatchDoor2OutlineGeometry.segments(open)) {
            Vec3 from = HatchDoor2OutlineGeometry.relativeToController(segment.from(), direction);
            Vec3 to = HatchDoor2OutlineGeometry.relativeToController(segment.to(), direction);
            // The normal is the unit direction from start to end, shared by both vertices of the
            // segment.
            Vec3 normal = to.m_82546_(from).m_82541_();
            vertex(buffer, pose, from, normal);
            vertex(buffer, pose, to, normal);
        }
        poses.m_85849_();
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vec3 position, Vec3 normal) {
        buffer.m_252986_(pose.m_252922_(),
                        (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_85950_(0.0F, 0.0F, 0.0F, 0.40F)
                .m_252939_(pose.m_252943_(),
                        (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }
}
