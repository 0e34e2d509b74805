// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions: only the members this mod calls, worked out from its callers.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    /** Colour as red, green, blue in 0..1; scale of the particle. */
    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        // The scale is stored as given here. Minecraft clamps it to the range 0.01 to 4.
        this.scale = scale;
    }

    @Override
    public String toString() {
        return "dust(" + color.x + ", " + color.y + ", " + color.z + ", " + scale + ")";
    }
}
