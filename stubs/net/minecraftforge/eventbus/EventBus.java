// Stand-in for Forge's event bus implementation: the plain bus behind IEventBus, MinecraftForge.EVENT_BUS and the mod bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean wantStatic = target instanceof Class<?>;
        Class<?> type = wantStatic ? (Class<?>) target : target.getClass();
        Object receiver = wantStatic ? null : target;
        // A method overridden in a subclass is taken once, from the most derived class.
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class))
                    continue;
                if (Modifier.isStatic(method.getModifiers()) != wantStatic)
                    continue;
                Class<?>[] params = method.getParameterTypes();
                if (!seen.add(method.getName() + Arrays.toString(params)))
                    continue;
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method " + method
                            + " must take exactly one Event parameter");
                method.setAccessible(true);
                listeners.add(new Listener(params[0], event -> invoke(method, receiver, event)));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, event -> listener.accept((T) event)));
    }

    @Override
    public boolean post(Event event) {
        // A listener may subscribe more listeners; they see the next event, not this one.
        for (Listener listener : new ArrayList<>(listeners)) {
            // Stops at the first cancellation and calls listeners in plain subscription order,
            // while Forge orders listeners by EventPriority and still calls, on a cancelled event,
            // those subscribed with receiveCanceled set.
            if (event.isCanceled())
                break;
            if (listener.eventType().isInstance(event))
                listener.call().accept(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime)
                throw runtime;
            if (cause instanceof Error error)
                throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
