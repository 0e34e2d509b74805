// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: a short value inside a CompoundTag or ListTag.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    public ShortTag(short value) {
        super(value, "s");
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }
}
