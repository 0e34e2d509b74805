// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: the properties of a block and its states, made on demand and kept unique.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, S> definition, List<Comparable<?>> values);
    }

    final O owner;
    final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<List<Comparable<?>>, S> states = new HashMap<>();

    StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
    }

    /**
     * States are made and cached on first request, unlike Minecraft, which builds every
     * combination when the definition is created.
     */
    synchronized S state(List<Comparable<?>> values) {
        return states.computeIfAbsent(List.copyOf(values), key -> factory.create(owner, this, key));
    }

    /** The state whose every property holds its first possible value. */
    public S m_61090_() {
        List<Comparable<?>> values = new ArrayList<>();
        for (Property<?> property : properties) values.add(property.m_6908_().iterator().next());
        return state(values);
    }

    /** The property with that name, or null. */
    public Property<?> m_61081_(String name) {
        for (Property<?> property : properties) if (property.m_61708_().equals(name)) return property;
        return null;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Only repeated names are refused; Minecraft also rejects bad names and properties with
         * under two values.
         */
        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> property : added) {
                if (properties.containsKey(property.m_61708_())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.m_61708_());
                }
                properties.put(property.m_61708_(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            List<Property<?>> sorted = new ArrayList<>(properties.values());
            sorted.sort(Comparator.comparing(Property::m_61708_));
            return new StateDefinition<>(owner, sorted, factory);
        }
    }
}
