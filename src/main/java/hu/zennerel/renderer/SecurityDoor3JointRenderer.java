/*
 * Draws thin joint boxes between a security door block entity and each adjacent member of its row,
 * sized with SecurityDoor3JointProfile. render() reads the current bone Y offsets from the
 * GeckoLib bone tree and computes this door's span. For each neighbour it gets the neighbour's
 * span, either from the same offsets or from the profile's sampled pose. Any resulting joint goes
 * to box(), which emits six quads through face().
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.blockentity.SecurityDoor3BlockEntity;
import hu.zennerel.util.SecurityDoor3RowManager;
import hu.zennerel.util.SecurityDoor3Rows;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;

final class SecurityDoor3JointRenderer {
    private SecurityDoor3JointRenderer() {
    }

    /**
     * Records every bone's Y position under its name, depth first; a later bone with a duplicate
     * name overwrites the earlier one.
     */
    private static void offsets(GeoBone bone, Map<String, Float> offsets) {
        offsets.put(bone.getName(), bone.getPosY());
        for (GeoBone child : bone.getChildBones()) {
            offsets(child, offsets);
        }
    }

    static void render(SecurityDoor3BlockEntity entity, GeoBone root, Matrix4f pose,
                       Matrix3f normals, VertexConsumer buffer, int light, int overlay, int color) {
        // Without a level there are no neighbours to inspect, so nothing is drawn.
        Level level = entity.m_58904_();
        if (level == null) {
            return;
        }
        BlockState state = entity.m_58900_();
        BlockPos pos = entity.m_58899_();
        SecurityDoor3Rows.Member self = new SecurityDoor3Rows.Member(pos,
            state.m_61143_(SecurityDoor3Block.FACING),
            SecurityDoor3Block.getMountDirection(state));
        SecurityDoor3JointProfile profile = SecurityDoor3JointProfile.MODEL;
        // Uses the live bone offsets rather than a sampled pose, so the own span follows the frame
        // being drawn.
        Map<String, Float> offsets = new HashMap<>();
        offsets(root, offsets);
        SecurityDoor3JointProfile.Span own = profile.bounds(offsets);
        for (SecurityDoor3Rows.Member other : SecurityDoor3RowManager.inspectMembers(level, pos)) {
            // The member list may include this block itself, which is skipped along with members
            // that are not adjacent.
            if (other.origin().equals(pos) || !SecurityDoor3Rows.adjacent(self, other)) {
                continue;
            }
            BlockState otherState = level.m_8055_(other.origin());
            // When both blocks share ANIMATION and POSE values, this frame's offsets are reused
            // for the neighbour; otherwise the neighbour's POSE value is sampled from the
            // animation JSON.
            boolean synchronizedPose = state.m_61143_(SecurityDoor3Block.ANIMATION)
                    .equals(otherState.m_61143_(SecurityDoor3Block.ANIMATION))
                && state.m_61143_(SecurityDoor3Block.POSE)
                    .equals(otherState.m_61143_(SecurityDoor3Block.POSE));
            SecurityDoor3JointProfile.Span adjacent = profile.bounds(synchronizedPose ? offsets
                : profile.offsets(otherState.m_61143_(SecurityDoor3Block.POSE)));
            SecurityDoor3JointProfile.joint(self, own, other, adjacent).ifPresent(joint ->
                box(joint, profile.halfWidth, pose, normals, buffer, light, overlay, color));
        }
    }

    static void box(SecurityDoor3JointProfile.Joint joint, double halfWidth, Matrix4f pose,
                    Matrix3f normals, VertexConsumer buffer, int light, int overlay, int color) {
        // The box is centred on x = side * 0.5 with half thickness halfWidth, so side 1 and
        // halfWidth 0.001 give 0.499..0.501; its depth matches the ±HALF_DEPTH slab.
        double x0 = joint.side() * 0.5 - halfWidth;
        double x1 = joint.side() * 0.5 + halfWidth;
        double y0 = joint.min();
        double y1 = joint.max();
        double z0 = -SecurityDoor3JointProfile.HALF_DEPTH;
        double z1 = -z0;
        // Each face lists its corners so that the cross product of its first two edges points
        // along the face normal, which makes every quad wind counter-clockwise when seen from
        // outside.
        face(new double[][]{{x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {x1, y0, z0}},
            0, 0, -1, pose, normals, buffer, light, overlay, color);
        face(new double[][]{{x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}, {x0, y0, z1}},
            0, 0, 1, pose, normals, buffer, light, overlay, color);
        face(new double[][]{{x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}, {x0, y0, z0}},
            -1, 0, 0, pose, normals, buffer, light, overlay, color);
        face(new double[][]{{x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {x1, y0, z1}},
            1, 0, 0, pose, normals, buffer, light, overlay, color);
        face(new double[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}},
            0, 1, 0, pose, normals, buffer, light, overlay, color);
        face(new double[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}},
            0, -1, 0, pose, normals, buffer, light, overlay, color);
    }

    private static void face(double[][] points, float nx, float ny, float nz, Matrix4f pose,
                             Matrix3f normals, VertexConsumer buffer, int light, int overlay,
                             int color) {
        // The normal goes through the normal matrix and is renormalised, while positions go
        // through pose.
        Vector3f normal = normals.transform(new Vector3f(nx, ny, nz)).normalize();
        // color is packed ARGB, with alpha in the top byte (the unsigned shift keeps it in
        // 0..255), followed by red, green and blue.
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color & 255;
        int a = color >>> 24;
        // Every face samples the same small fixed texture rectangle, with corner i taking uv[i].
        int[] uvOrder = {0, 1, 2, 3};
        float[][] uv = {{0.0078125f, 0.078125f}, {0.0078125f, 0.0625f},
            {0.0546875f, 0.0625f}, {0.0546875f, 0.078125f}};
        for (int index : uvOrder) {
            double[] point = points[index];
            Vector3f p = pose.transformPosition(new Vector3f((float) point[0], (float) point[1],
                (float) point[2]));
            // Overlay and light are split into their low and high 16 bits. Each vertex gets
            // position, colour, UV, overlay, light and normal in that order before it is ended.
            buffer.m_5483_(p.x, p.y, p.z).m_6122_(r, g, b, a).m_7421_(uv[index][0], uv[index][1])
                .m_7122_(overlay & 65535, overlay >>> 16).m_7120_(light & 65535, light >>> 16)
                .m_5601_(normal.x, normal.y, normal.z).m_5752_();
        }
    }
}
