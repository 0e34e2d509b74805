// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoCube: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

/**
 * A cube: its faces (null where the file gives a face no uv), its pivot (blocks) and rotation
 * (radians) in model space, and its size and inflate in pixels as in the file.
 */
public record GeoCube(GeoQuad[] quads, Vec3 pivot, Vec3 rotation, Vec3 size, double inflate, boolean mirror) {
}
