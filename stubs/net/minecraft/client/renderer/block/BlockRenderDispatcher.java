// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block models. No model files are read: every block state gets a plain cube whose sprite sits in
 * a 64 x 64 grid of 16-pixel cells on a 1024-pixel atlas, at a cell chosen from the block's
 * registry id.
 */
public class BlockRenderDispatcher {
    private static final int GRID = 64;

    private final Map<BlockState, BakedModel> models = new HashMap<>();

    /** The model of the block state (the same instance on every call). */
    public BakedModel m_110910_(BlockState state) {
        return models.computeIfAbsent(state, BlockRenderDispatcher::bake);
    }

    private static BakedModel bake(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        ResourceLocation name = id == null
                ? new ResourceLocation("minecraft", "missingno")
                : new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_());
        int cell = Math.floorMod(name.toString().hashCode(), GRID * GRID);
        float u0 = (float) (cell % GRID) / GRID;
        float v0 = (float) (cell / GRID) / GRID;
        return SimpleBakedModel.cube(new TextureAtlasSprite(name, u0, u0 + 1.0F / GRID, v0, v0 + 1.0F / GRID));
    }
}
