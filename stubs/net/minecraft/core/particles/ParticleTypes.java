// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: only the members this mod calls, worked out from its callers.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** The particle the mod spawns, rising, next to a linked door's dust marker; named by its field. */
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("f_123762_");
}
