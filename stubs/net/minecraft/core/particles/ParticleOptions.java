// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: only the members this mod calls, worked out from its callers.
package net.minecraft.core.particles;

/** What kind of particle to spawn, with its settings. */
public interface ParticleOptions {
}
