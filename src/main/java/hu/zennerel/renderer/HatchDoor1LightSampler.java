/*
 * Chooses where to sample light for a hatch surface from the direction of its offset, falling back
 * to DoorLightSampler when no rule applies.
 */
package hu.zennerel.renderer;

import org.joml.Vector3f;

final class HatchDoor1LightSampler extends DoorLightSampler {
    private final boolean wall;

    HatchDoor1LightSampler(LightLookup lookup) {
        this(lookup, false);
    }

    HatchDoor1LightSampler(LightLookup lookup, boolean wall) {
        super(lookup);
        this.wall = wall;
    }

    @Override
    int sampleSurface(float x, float y, float z, Vector3f offset) {
        // Wall hatches first test for a strictly dominant X offset, then Z over Y, and sample half
        // a block outside the unit block; for example, offset (0.2, 0, -0.9) samples z = -0.5.
        if (wall) {
            if (Math.abs(offset.x) > Math.abs(offset.y)
                    && Math.abs(offset.x) > Math.abs(offset.z)) {
                return sample(offset.x > 0 ? 1.5F : -0.5F, y, z);
            }
            if (Math.abs(offset.z) > Math.abs(offset.y)) {
                return sample(x, y, offset.z > 0 ? 1.5F : -0.5F);
            }
        }

        // Y offsets within 0.001 of zero count as sideways and go to the superclass.
        if (offset.y > 0.001F) {
            return sample(x, 1.5F, z);
        }
        if (offset.y < -0.001F) {
            return sample(x, -0.5F, z);
        }
        return super.sampleSurface(x, y, z, offset);
    }
}
