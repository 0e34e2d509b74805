// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource: a level's loaded chunks and its light engine.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ChunkSource {
    private final Level level;
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk if it is loaded, else null (nothing is loaded on demand). */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.chunkAt(chunkX, chunkZ);
    }

    public LevelLightEngine m_7827_() {
        return lightEngine;
    }
}
