// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: the server level's chunk source.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    ServerChunkCache(ServerLevel level) {
        super(level);
    }
}
