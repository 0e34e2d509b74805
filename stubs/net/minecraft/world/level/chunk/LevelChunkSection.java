// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection: a 16x16x16 cube of block states.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[16 * 16 * 16];

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState m_62982_(int x, int y, int z) {
        BlockState state = states[index(x, y, z)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        states[index(x, y, z)] = state.m_60795_() ? null : state;
    }

    /** Whether any block of the section matches (air counts when the section has air). */
    public boolean m_63002_(Predicate<BlockState> predicate) {
        // Answers only for blocks actually placed, while Minecraft checks the section's palette,
        // which can still list states no longer present.
        boolean air = false;
        for (BlockState state : states) {
            if (state == null) {
                air = true;
            } else if (predicate.test(state)) {
                return true;
            }
        }
        return air && predicate.test(Blocks.f_50016_.m_49966_());
    }
}
