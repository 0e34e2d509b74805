// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * A named render type, with the texture it binds when it has one. toString gives
 * "name" or "name(texture)".
 */
public class RenderType extends RenderStateShard {
    private static final RenderType CUTOUT = new RenderType("cutout", null);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", null);
    private static final RenderType LINES = new RenderType("lines", null);

    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        super(name, () -> {}, () -> {});
        this.texture = texture;
    }

    /** Entity cutout without back-face culling, bound to the texture. */
    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    /** Full-bright entity layer, bound to the texture. */
    public static RenderType m_110488_(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    /** Block layer: cutout. */
    public static RenderType m_110463_() {
        return CUTOUT;
    }

    /** Block layer: translucent. */
    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }

    /** Outline lines. */
    public static RenderType m_110504_() {
        return LINES;
    }

    /**
     * A custom render type from its composite state. Nothing is uploaded, so the format, mode,
     * buffer size and sorting flags are not kept.
     */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, state.texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }

    /** The state of a custom render type. Nothing is drawn, so only the texture is kept. */
    public static final class CompositeState {
        private final ResourceLocation texture;

        private CompositeState(ResourceLocation texture) {
            this.texture = texture;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private ResourceLocation texture;

            private CompositeStateBuilder() {
            }

            /** Shader. */
            public CompositeStateBuilder m_173292_(RenderStateShard shader) {
                return this;
            }

            /** Texture. */
            public CompositeStateBuilder m_173290_(TextureStateShard texture) {
                this.texture = texture.texture;
                return this;
            }

            /** Transparency. */
            public CompositeStateBuilder m_110685_(RenderStateShard transparency) {
                return this;
            }

            /** Culling. */
            public CompositeStateBuilder m_110661_(RenderStateShard cull) {
                return this;
            }

            /** Light map. */
            public CompositeStateBuilder m_110671_(RenderStateShard lightmap) {
                return this;
            }

            /** Overlay. */
            public CompositeStateBuilder m_110677_(RenderStateShard overlay) {
                return this;
            }

            /** Write mask. */
            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) {
                return this;
            }

            /** Builds the state; the outline flag has no effect here. */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(texture);
            }
        }
    }
}
