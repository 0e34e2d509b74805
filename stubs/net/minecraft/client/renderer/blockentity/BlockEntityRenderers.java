// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderers: the renderer providers per block entity type, and the renderers built from them.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new LinkedHashMap<>();

    public static void register(BlockEntityType<?> type, BlockEntityRendererProvider<?> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Builds every registered renderer afresh, as a resource reload does; returns how many. */
    public static int createRenderers() {
        RENDERERS.clear();
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        PROVIDERS.forEach((type, provider) -> RENDERERS.put(type, provider.create(context)));
        return RENDERERS.size();
    }

    /** The renderer built for the type, or null. */
    public static BlockEntityRenderer<?> rendererFor(BlockEntityType<?> type) {
        return RENDERERS.get(type);
    }
}
