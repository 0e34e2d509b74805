// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: per column of a chunk, the first free y above the highest block its type's predicate accepts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(state -> !state.m_60795_()),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.m_60819_().m_76178_()),
        /**
         * Leaves count here, so this type equals MOTION_BLOCKING, unlike Minecraft, whose
         * MOTION_BLOCKING_NO_LEAVES predicate also rejects leaves blocks.
         */
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.m_60819_().m_76178_()),
        OCEAN_FLOOR(BlockState::blocksMotion);

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Which blocks this heightmap counts. */
        public Predicate<BlockState> m_64299_() {
            return isOpaque;
        }
    }

    private final LevelChunk chunk;
    private final Predicate<BlockState> isOpaque;
    private final int[] firstAvailable = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.isOpaque = type.m_64299_();
        java.util.Arrays.fill(firstAvailable, chunk.m_141937_());
    }

    public int m_158368_(int x, int z) {
        return firstAvailable[x + z * 16];
    }

    private void set(int x, int z, int value) {
        firstAvailable[x + z * 16] = value;
    }

    /** Takes a block change at (x, y, z) into account; returns whether the column's height changed. */
    public boolean m_64249_(int x, int y, int z, BlockState state) {
        int first = m_158368_(x, z);
        if (y <= first - 2) return false;
        if (isOpaque.test(state)) {
            if (y >= first) {
                set(x, z, y + 1);
                return true;
            }
            return false;
        }
        if (first - 1 == y) {
            set(x, z, scanDown(x, z, y - 1));
            return true;
        }
        return false;
    }

    private int scanDown(int x, int z, int fromY) {
        int baseX = chunk.chunkX << 4, baseZ = chunk.chunkZ << 4;
        for (int y = fromY; y >= chunk.m_141937_(); y--) {
            if (isOpaque.test(chunk.m_8055_(new BlockPos(baseX + x, y, baseZ + z)))) return y + 1;
        }
        return chunk.m_141937_();
    }

    public void prime() {
        int top = chunk.m_141937_() + chunk.m_62953_().m_141928_() - 1;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) set(x, z, scanDown(x, z, top));
        }
    }
}
