// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors: only the members this mod calls, worked out from its callers.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Block tint colours. No colour providers are registered in this stand-in. */
public class BlockColors {
    /** The tint colour (0xRRGGBB) for the tint index; -1 (white, no tint) without a provider. */
    public int m_92577_(BlockState state, Level level, BlockPos pos, int tintIndex) {
        // Always -1 here; Minecraft registers tints such as grass and foliage.
        return -1;
    }
}
