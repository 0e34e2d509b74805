// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

/** The chunk render layer of each block that was given one. */
public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> LAYERS = new LinkedHashMap<>();

    public static void setRenderLayer(Block block, RenderType renderType) {
        LAYERS.put(block, renderType);
    }

    /** The layers set so far, in the order the blocks were first given one. */
    public static Map<Block, RenderType> layers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(LAYERS));
    }
}
