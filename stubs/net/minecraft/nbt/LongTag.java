// Stand-in for Minecraft's net.minecraft.nbt.LongTag: a long value inside a CompoundTag or ListTag.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    public LongTag(long value) {
        super(value, "L");
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }
}
