// Stand-in for Minecraft's net.minecraft.nbt.Tag: only the members this mod calls, worked out from its callers.
package net.minecraft.nbt;

/** One NBT value; toString() gives its SNBT text, which {@link TagParser} reads back. */
public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    /** The type id, numbered as above. */
    byte getId();

    /** A deep copy. */
    Tag m_6426_();
}
