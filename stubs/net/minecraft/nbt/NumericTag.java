// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: the common base of the number tags CompoundTag stores.
package net.minecraft.nbt;

/** An immutable number tag; SNBT is the number followed by the type's suffix. */
public abstract class NumericTag implements Tag {
    private final Number value;
    private final String suffix;

    NumericTag(Number value, String suffix) {
        this.value = value;
        this.suffix = suffix;
    }

    /** The stored number. */
    public Number value() {
        return value;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Number.equals is used here, so a NaN equals itself and 0.0 differs from -0.0.
        // Minecraft's float and double tags compare their values with ==.
        return o != null && o.getClass() == getClass() && value.equals(((NumericTag) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value + suffix;
    }
}
