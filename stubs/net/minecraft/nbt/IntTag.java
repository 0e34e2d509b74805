// Stand-in for Minecraft's net.minecraft.nbt.IntTag: a int value inside a CompoundTag or ListTag.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    public IntTag(int value) {
        super(value, "");
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }
}
