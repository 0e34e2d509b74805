// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: a float value inside a CompoundTag or ListTag.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    public FloatTag(float value) {
        super(value, "f");
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }
}
