/*
 * Refreshes door precipitation state when a chunk loads. Only LevelChunk instances are passed on;
 * other chunk types arriving through ChunkEvent.Load are skipped.
 */
package hu.zennerel.listener;

import hu.zennerel.util.DoorPrecipitation;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DoorPrecipitationListener {
    private DoorPrecipitationListener() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getChunk() instanceof LevelChunk chunk) {
            DoorPrecipitation.refreshLoadedChunk(chunk);
        }
    }
}
