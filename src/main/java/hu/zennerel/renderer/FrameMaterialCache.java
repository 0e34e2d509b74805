/*
 * Works out, for a baked model and block state, which atlas region and tint index each of the six
 * block faces should use. The results are kept in a bounded least-recently-used map that all
 * callers share. For each direction, get takes the first quad the model gives for that direction.
 * If there is none, it takes the first direction-less quad facing that way, and otherwise the
 * sprite from the model's m_6160_. Both methods lock the class, so clear and lookups never
 * interleave.
 */
package hu.zennerel.renderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class FrameMaterialCache {
    /**
     * Record equality compares model and state component by component, so the same pair always
     * finds one entry.
     */
    private record Key(BakedModel model, BlockState state) {}

    record Face(float u0, float u1, float v0, float v1, int tintIndex) {}

    /**
     * Access order (third argument true) makes iteration start at the entry used longest ago, and
     * the eviction in get depends on that.
     */
    private static final Map<Key, Face[]> CACHE = new LinkedHashMap<>(32, 0.75F, true);

    private FrameMaterialCache() {}

    public static synchronized void clear() {
        CACHE.clear();
    }

    static synchronized Face[] get(BakedModel model, BlockState state) {
        Key key = new Key(model, state);
        Face[] cached = CACHE.get(key);
        if (cached != null) return cached;

        Face[] result = new Face[6];
        RandomSource random = RandomSource.m_216335_(42L);
        // Fetched lazily, at most once per call, and only when some direction has no quads of its
        // own.
        List<BakedQuad> unculled = null;
        for (Direction direction : Direction.values()) {
            random.m_188584_(42L);
            List<BakedQuad> quads = model.m_213637_(state, direction, random);
            BakedQuad quad = quads.isEmpty() ? null : quads.get(0);
            if (quad == null) {
                if (unculled == null) {
                    random.m_188584_(42L);
                    unculled = model.m_213637_(state, null, random);
                }
                for (BakedQuad candidate : unculled) {
                    if (candidate.m_111306_() == direction) {
                        quad = candidate;
                        break;
                    }
                }
            }

            // The tint index is -1 when no quad was found or the quad reports no tint through
            // m_111304_.
            TextureAtlasSprite sprite = quad == null ? model.m_6160_() : quad.m_173410_();
            result[direction.ordinal()] = new Face(
                    sprite.m_118409_(), sprite.m_118410_(), sprite.m_118411_(), sprite.m_118412_(),
                    quad == null || !quad.m_111304_() ? -1 : quad.m_111305_());
        }

        // Evict the least recently used entry once the cache is full
        if (CACHE.size() >= 256) CACHE.remove(CACHE.keySet().iterator().next());
        CACHE.put(key, result);
        return result;
    }
}
