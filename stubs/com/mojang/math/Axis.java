// Stand-in for Minecraft's com.mojang.math.Axis: only the members this mod calls, worked out from its callers.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that turns an angle into a JOML quaternion. */
@FunctionalInterface
public interface Axis {
    /** The +X axis. */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    /** The +Y axis. */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    /** Rotation by the angle in radians, counter-clockwise looking down the axis towards the origin. */
    Quaternionf rotation(float radians);

    /** Rotation by the angle in degrees. */
    default Quaternionf m_252977_(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
