// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: a byte value inside a CompoundTag or ListTag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    public ByteTag(byte value) {
        super(value, "b");
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }
}
