// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named rectangle of the block atlas, in atlas uv (0..1). */
public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float m_118409_() {
        return u0;
    }

    public float m_118410_() {
        return u1;
    }

    public float m_118411_() {
        return v0;
    }

    public float m_118412_() {
        return v1;
    }

    @Override
    public String toString() {
        return name + "[" + u0 + ".." + u1 + ", " + v0 + ".." + v1 + "]";
    }
}
