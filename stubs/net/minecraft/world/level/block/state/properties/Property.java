// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named block-state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String m_61708_() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract Collection<T> m_6908_();

    public abstract String m_6940_(T value);

    /** The text form of a value read back from a state, for printing. */
    public String nameOf(Object value) {
        return m_6940_(valueClass.cast(value));
    }

    /**
     * Properties of the same kind, name and values are one property: a door's own "animation"
     * 0..3 is found in a state through another class's equal constant.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Property<?> property && getClass() == property.getClass()
                && name.equals(property.name) && valueClass == property.valueClass && m_6908_().equals(property.m_6908_());
    }

    @Override
    public int hashCode() {
        return (getClass().hashCode() * 31 + name.hashCode()) * 31 + m_6908_().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
