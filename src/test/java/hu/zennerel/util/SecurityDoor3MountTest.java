/*
 * Checks, for every Direction, that SecurityDoor3Mount.bounds agrees with
 * SecurityDoor3Mount.transform. The two corners of each sample box go through the matrix. The
 * mounted box must hold their component-wise minimum in its first three fields and their maximum
 * in its last three, within 1e-6. Then the model's +Y direction, moved by the matrix, must equal
 * the mount's m_122429_, m_122430_ and m_122431_ values.
 */
package hu.zennerel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class SecurityDoor3MountTest {
    /**
     * Three boxes that differ in size and offset on each axis, one only 0.0625 thick and one
     * reaching 1.0, so swapped or mirrored axes give a different result.
     */
    private static final AABB[] BOXES = {
            new AABB(0.1, 0.2, 0.3, 0.4, 0.9, 0.5),
            new AABB(0.0, 0.0, 0.0, 0.25, 1.0, 0.0625),
            new AABB(0.6, 0.05, 0.7, 1.0, 0.35, 0.95),
    };

    /** For every mount, bounds matches the matrix on both corners and model +Y ends up on the mount. */
    @Test
    void boundsAgreeWithTransformForEveryMount() {
        for (Direction mount : Direction.values()) {
            Matrix4f transform = SecurityDoor3Mount.transform(mount);
            for (AABB box : BOXES) {
                Vector3f a = transform.transformPosition(new Vector3f((float) box.f_82288_, (float) box.f_82289_, (float) box.f_82290_));
                Vector3f b = transform.transformPosition(new Vector3f((float) box.f_82291_, (float) box.f_82292_, (float) box.f_82293_));
                AABB mounted = SecurityDoor3Mount.bounds(mount, box);
                String at = mount + " " + box;
                assertEquals(Math.min(a.x, b.x), mounted.f_82288_, 1e-6, at);
                assertEquals(Math.min(a.y, b.y), mounted.f_82289_, 1e-6, at);
                assertEquals(Math.min(a.z, b.z), mounted.f_82290_, 1e-6, at);
                assertEquals(Math.max(a.x, b.x), mounted.f_82291_, 1e-6, at);
                assertEquals(Math.max(a.y, b.y), mounted.f_82292_, 1e-6, at);
                assertEquals(Math.max(a.z, b.z), mounted.f_82293_, 1e-6, at);
            }
            // transformDirection leaves out the translation, so only the rotation and scale of the
            // matrix act on +Y.
            Vector3f up = transform.transformDirection(new Vector3f(0, 1, 0));
            assertEquals(mount.m_122429_(), up.x, 1e-6, mount.toString());
            assertEquals(mount.m_122430_(), up.y, 1e-6, mount.toString());
            assertEquals(mount.m_122431_(), up.z, 1e-6, mount.toString());
        }
    }
}
