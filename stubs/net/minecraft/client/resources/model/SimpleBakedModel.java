// Stand-in for Minecraft's net.minecraft.client.resources.model.SimpleBakedModel: fixed quad lists, used by the stand-in BlockRenderDispatcher.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A model whose quads do not depend on the random source. */
public class SimpleBakedModel implements BakedModel {
    private final Map<Direction, List<BakedQuad>> culledQuads;
    private final List<BakedQuad> unculledQuads;
    private final TextureAtlasSprite particle;

    public SimpleBakedModel(Map<Direction, List<BakedQuad>> culledQuads, List<BakedQuad> unculledQuads, TextureAtlasSprite particle) {
        this.culledQuads = new EnumMap<>(culledQuads);
        this.unculledQuads = List.copyOf(unculledQuads);
        this.particle = particle;
    }

    /** A full cube: one untinted quad per side, all showing the sprite. */
    public static SimpleBakedModel cube(TextureAtlasSprite sprite) {
        Map<Direction, List<BakedQuad>> quads = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) {
            quads.put(direction, List.of(new BakedQuad(-1, direction, sprite)));
        }
        return new SimpleBakedModel(quads, List.of(), sprite);
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return side == null ? unculledQuads : culledQuads.getOrDefault(side, List.of());
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return particle;
    }
}
