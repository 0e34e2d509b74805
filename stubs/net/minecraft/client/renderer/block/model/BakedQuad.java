// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** One face of a baked block model. Nothing is drawn, so it keeps no vertex data. */
public class BakedQuad {
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    public BakedQuad(int tintIndex, Direction direction, TextureAtlasSprite sprite) {
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
    }

    /** Whether the quad takes a block colour. */
    public boolean m_111304_() {
        return tintIndex != -1;
    }

    /** The tint index, -1 when untinted. */
    public int m_111305_() {
        return tintIndex;
    }

    /** The side the quad faces. */
    public Direction m_111306_() {
        return direction;
    }

    /** The sprite. */
    public TextureAtlasSprite m_173410_() {
        return sprite;
    }
}
