/*
 * Draws the Hatch Door III outline as vertex pairs around a controller block, placed relative to
 * the camera. render moves the pose to the controller and, for wall hatches, applies the same
 * wall-mount steps as HatchDoor2Renderer. It then turns every segment from
 * HatchDoor3OutlineGeometry into two vertices. The pose push and pop bracket all of this, so the
 * caller's stack is left as it was.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import hu.zennerel.util.HatchWallMount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class HatchDoor3OutlineRenderer {
    private HatchDoor3OutlineRenderer() {
    }

    public static void render(PoseStack stack, VertexConsumer consumer,
            BlockPos controller, Direction component, boolean open,
            boolean wall, Vec3 cameraPosition) {
        Direction facing = component;
        stack.m_85836_();
        // Subtracting the camera position puts the controller into camera-relative space, which
        // the pose matrix then carries into each vertex.
        stack.m_85837_(controller.m_123341_() - cameraPosition.f_82479_,
                controller.m_123342_() - cameraPosition.f_82480_,
                controller.m_123343_() - cameraPosition.f_82481_);

        if (wall) {
            // Same wall mount transform as the Hatch Door II renderer.
            if (HatchWallMount.reverse(facing)) {
                boolean xAxis = facing.m_122434_() == Direction.Axis.X;
                stack.m_85837_(xAxis ? 0.875 : 2.0, 0.0,
                        xAxis ? 2.0 : 0.875);
                stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            }
            if (facing.m_122434_() == Direction.Axis.X) {
                stack.m_85837_(1.35625, 0.0, 2.0);
                stack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            } else {
                stack.m_85837_(0.0, 0.0, 1.35625);
            }
            stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            // The pose already turns the outline; build it as facing north.
            facing = Direction.NORTH;
        }

        var pose = stack.m_85850_();
        // Each segment yields exactly two consecutive vertices, so the consumer receives start and
        // end pairs in list order.
        for (var segment : HatchDoor3OutlineGeometry.segments(open)) {
            Vec3 from = HatchDoor3OutlineGeometry
                    .relativeToController(segment.from(), facing);
            Vec3 to = HatchDoor3OutlineGeometry
                    .relativeToController(segment.to(), facing);
            // Both ends share the unit direction from start to end as their normal.
            Vec3 normal = to.m_82546_(from).m_82541_();
            vertex(consumer, pose, from, normal);
            vertex(consumer, pose, to, normal);
        }
        stack.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
            Vec3 point, Vec3 normal) {
        // The position goes through the pose matrix and the normal through its normal matrix. The
        // remaining four values are fixed at 0, 0, 0 and 0.4 for every vertex.
        consumer.m_252986_(pose.m_252922_(), (float) point.f_82479_,
                        (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(0.0F, 0.0F, 0.0F, 0.4F)
                .m_252939_(pose.m_252943_(), (float) normal.f_82479_,
                        (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }
}
