// Stand-in for Forge's net.minecraftforge.common.MinecraftForge: only the members this mod calls, worked out from its callers.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game-wide bus: ticks, block, interaction and chunk events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
