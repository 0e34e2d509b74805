// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoVertex: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/** A vertex: position in blocks (model space) and texture coordinates (0..1). */
public record GeoVertex(Vector3f position, float texU, float texV) {
}
