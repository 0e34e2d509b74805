// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: a block getter that knows which chunks are loaded.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();

    /** Whether the chunk holding pos is loaded. */
    boolean m_46805_(BlockPos pos);

    /** Whether every chunk in the box from..to (inclusive, by x and z) is loaded. */
    default boolean m_46832_(BlockPos from, BlockPos to) {
        // Minecraft answers false when the y range misses the build height. This stub ignores y.
        for (int cx = Math.min(from.m_123341_(), to.m_123341_()) >> 4; cx <= Math.max(from.m_123341_(), to.m_123341_()) >> 4; cx++) {
            for (int cz = Math.min(from.m_123343_(), to.m_123343_()) >> 4; cz <= Math.max(from.m_123343_(), to.m_123343_()) >> 4; cz++) {
                if (!m_46805_(new BlockPos(cx << 4, 0, cz << 4))) return false;
            }
        }
        return true;
    }
}
