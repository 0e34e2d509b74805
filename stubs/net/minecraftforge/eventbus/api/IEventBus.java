// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: only the members this mod calls, worked out from its callers.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * Given a Class, subscribes its static @SubscribeEvent methods; given any other object, the
     * non-static @SubscribeEvent methods of that object.
     */
    void register(Object target);

    /** Subscribes one listener to events of the given class and its subclasses. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /**
     * Calls, in subscription order, every listener whose event type is the event's class or a
     * superclass of it; listeners are skipped once the event is cancelled. Returns whether the
     * event ended up cancelled.
     */
    boolean post(Event event);
}
