// Stand-in for Forge's net.minecraftforge.event.level.ChunkEvent: only the members this mod calls, worked out from its callers.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends net.minecraftforge.eventbus.api.Event {
    private final ChunkAccess chunk;
    private final LevelAccessor level;

    /** Listeners test for LevelChunk themselves. */
    public ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        this.chunk = chunk;
        this.level = level;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /** Posted once a chunk has been loaded into a level. */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }
}
