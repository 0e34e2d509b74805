// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel: only the members this mod calls, worked out from its callers.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A block model baked against the block atlas. */
public interface BakedModel {
    /** The quads culled against the side, or the unculled quads when side is null. */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    /** The particle sprite. */
    TextureAtlasSprite m_6160_();
}
