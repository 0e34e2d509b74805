/*
 * Computes a packed light value for any point by interpolating the light of the eight surrounding
 * block centres. Each block's light comes from a caller-supplied lookup and is memoised in a map
 * keyed by block position. Nothing in this class clears that map.
 */
package hu.zennerel.renderer;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import net.minecraft.core.BlockPos;

import org.joml.Vector3f;

class DoorLightSampler {
    @FunctionalInterface
    interface LightLookup {
        int at(int x, int y, int z);
    }

    private final LightLookup lookup;
    private final Long2IntOpenHashMap cache = new Long2IntOpenHashMap();

    DoorLightSampler(LightLookup lookup) {
        this.lookup = lookup;
        cache.defaultReturnValue(-1);
    }

    int sampleSurface(float x, float y, float z, Vector3f offset) {
        return sample(x + offset.x, y + offset.y, z + offset.z);
    }

    // Trilinear interpolation of block and sky light between block centres.
    int sample(float x, float y, float z) {
        // This shift moves block centres onto integer coordinates. For example, x 1.5 becomes 1.0,
        // giving ix 1 and fx 0, so only block 1 contributes on that axis and the zero-weight
        // corners are skipped without a lookup.
        x -= 0.5F;
        y -= 0.5F;
        z -= 0.5F;

        int ix = (int) Math.floor(x);
        int iy = (int) Math.floor(y);
        int iz = (int) Math.floor(z);
        float fx = x - ix;
        float fy = y - iy;
        float fz = z - iz;

        float block = 0.0F;
        float sky = 0.0F;
        for (int dx = 0; dx < 2; dx++) {
            for (int dy = 0; dy < 2; dy++) {
                for (int dz = 0; dz < 2; dz++) {
                    float weight = (dx == 0 ? 1.0F - fx : fx) * (dy == 0 ? 1.0F - fy : fy) * (dz == 0 ? 1.0F - fz : fz);
                    if (weight == 0.0F) continue;
                    int ax = ix + dx;
                    int ay = iy + dy;
                    int az = iz + dz;
                    long key = BlockPos.m_121882_(ax, ay, az);
                    int light = cache.get(key);
                    // -1 marks a missing entry, so a lookup that returns -1 is fetched again every
                    // time.
                    if (light == -1) {
                        light = lookup.at(ax, ay, az);
                        cache.put(key, light);
                    }
                    // Block light is in the low 16 bits and sky light in the high 16 bits; each
                    // half is interpolated separately and repacked the same way.
                    block += (light & 0xffff) * weight;
                    sky += (light >>> 16 & 0xffff) * weight;
                }
            }
        }

        return Math.round(block) | (Math.round(sky) << 16);
    }
}
