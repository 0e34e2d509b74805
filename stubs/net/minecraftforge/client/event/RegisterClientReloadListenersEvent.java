// Stand-in for Forge's net.minecraftforge.client.event.RegisterClientReloadListenersEvent: only the members this mod calls, worked out from its callers.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Fired on the mod bus to collect listeners for client resource reloads. */
public class RegisterClientReloadListenersEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners registered, in order. */
    public List<ResourceManagerReloadListener> listeners() {
        return List.copyOf(listeners);
    }
}
