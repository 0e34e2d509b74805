/*
 * Cancels entity block placement on the server wherever SiloDoorManager reports that the position
 * blocks placement in open space; client-side events pass through. Because the handler is an
 * instance method, an instance has to be registered.
 */
package hu.zennerel.listener;

import hu.zennerel.util.SiloDoorManager;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class SiloDoorPlacementListener {

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        Level level = (Level) event.getLevel();
        if (level.m_5776_()) {
            return;
        }
        if (SiloDoorManager.blocksPlacementInOpenSpace(level, event.getPos())) {
            event.setCanceled(true);
        }
    }
}
