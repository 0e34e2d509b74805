/*
 * Applies a door's mount orientation to the current PoseStack entry: its 4x4 matrix is multiplied
 * by the mount transform and its 3x3 matrix by that transform's upper-left 3x3. UP leaves the
 * stack untouched, and invert() applies the DOWN transform.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.zennerel.util.SecurityDoor3Mount;

import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class SecurityDoor3RenderTransform {
    private SecurityDoor3RenderTransform() {
    }

    static void invert(PoseStack poses) {
        mount(poses, Direction.DOWN);
    }

    static void mount(PoseStack poses, Direction mount) {
        if (mount == Direction.UP) {
            return;
        }
        Matrix4f transform = SecurityDoor3Mount.transform(mount);
        poses.m_85850_().m_252922_().mul(transform);
        poses.m_85850_().m_252943_().mul(new Matrix3f(transform));
    }
}
