// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out one vertex buffer per render type. */
public interface MultiBufferSource {
    /** The buffer for the render type. */
    VertexConsumer m_6299_(RenderType renderType);

    /**
     * Nothing is drawn: each buffer counts the vertices ended into it, per render type (keyed by
     * RenderType.toString(), so the texture is part of the key).
     */
    class BufferSource implements MultiBufferSource {
        private final Map<String, Integer> counts = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return new CountingConsumer(renderType.toString());
        }

        /** Ends the batch of the render type; with nothing to draw the counts stay as they are. */
        public void m_109912_(RenderType renderType) {
        }

        /** Vertices ended so far per render type, in the order the types were first used. */
        public Map<String, Integer> counts() {
            return new LinkedHashMap<>(counts);
        }

        /** Forgets all counts. */
        public void reset() {
            counts.clear();
        }

        private final class CountingConsumer implements VertexConsumer {
            private final String key;

            CountingConsumer(String key) {
                this.key = key;
            }

            @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
            @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
            @Override public VertexConsumer m_7421_(float u, float v) { return this; }
            @Override public VertexConsumer m_7122_(int u, int v) { return this; }
            @Override public VertexConsumer m_7120_(int u, int v) { return this; }
            @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            @Override public void m_7404_(int red, int green, int blue, int alpha) { }
            @Override public void m_141991_() { }

            @Override
            public void m_5752_() {
                counts.merge(key, 1, Integer::sum);
            }
        }
    }
}
