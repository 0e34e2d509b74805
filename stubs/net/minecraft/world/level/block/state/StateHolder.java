// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateHolder: an owner plus one value per property.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    final StateDefinition<O, S> definition;
    final List<Comparable<?>> values;

    protected StateHolder(O owner, StateDefinition<O, S> definition, List<Comparable<?>> values) {
        this.f_61112_ = owner;
        this.definition = definition;
        this.values = values;
    }

    private int indexOf(Property<?> property) {
        int index = definition.properties.indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + f_61112_);
        }
        return index;
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        return property.getValueClass().cast(values.get(indexOf(property)));
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        // A property the state lacks throws with the "Cannot get" message here, where Minecraft's
        // setValue says it cannot set.
        int index = indexOf(property);
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + f_61112_);
        }
        List<Comparable<?>> next = new ArrayList<>(values);
        next.set(index, value);
        // Looks the state up in the definition's cache, where Minecraft reads a neighbour table
        // built ahead; both give the shared instance.
        return definition.state(next);
    }

    public boolean m_61138_(Property<?> property) {
        return definition.properties.contains(property);
    }

    /** The next possible value of the property, wrapping round after the last. */
    public <T extends Comparable<T>> S m_61122_(Property<T> property) {
        List<T> possible = new ArrayList<>(property.m_6908_());
        T current = m_61143_(property);
        return m_61124_(property, possible.get((possible.indexOf(current) + 1) % possible.size()));
    }

    public Collection<Property<?>> m_61147_() {
        return Collections.unmodifiableList(definition.properties);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(f_61112_));
        if (!values.isEmpty()) {
            text.append('[');
            for (int i = 0; i < values.size(); i++) {
                Property<?> property = definition.properties.get(i);
                if (i > 0) text.append(',');
                text.append(property.m_61708_()).append('=').append(property.nameOf(values.get(i)));
            }
            text.append(']');
        }
        return text.toString();
    }
}
