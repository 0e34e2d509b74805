// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: a double value inside a CompoundTag or ListTag.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    public DoubleTag(double value) {
        super(value, "d");
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }
}
