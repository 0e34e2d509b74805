// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state. Nothing is drawn, so the setup and clear actions are never run. */
public class RenderStateShard {
    protected static final RenderStateShard f_173066_ = new RenderStateShard("entity_translucent_shader", () -> {}, () -> {});
    protected static final RenderStateShard f_110139_ = new RenderStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final RenderStateShard f_110110_ = new RenderStateShard("no_cull", () -> {}, () -> {});
    protected static final RenderStateShard f_110152_ = new RenderStateShard("lightmap", () -> {}, () -> {});
    protected static final RenderStateShard f_110154_ = new RenderStateShard("overlay", () -> {}, () -> {});
    protected static final RenderStateShard f_110115_ = new RenderStateShard("color_write", () -> {}, () -> {});

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }
    }
}
