// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoQuad: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.cache.object;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

/** One face: four vertices, the outward normal and the side it faces, in model space. */
public record GeoQuad(GeoVertex[] vertices, Vector3f normal, Direction direction) {
}
