// Stand-in for Minecraft's net.minecraft.nbt.ListTag: only the members this mod calls, worked out from its callers.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type (the type of the first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * set and remove are not overridden, so AbstractList makes both throw
     * UnsupportedOperationException. Minecraft's ListTag supports them.
     */
    private final List<Tag> items = new ArrayList<>();
    private byte elementType;

    /** The element type id, or 0 while the list is empty. */
    public byte getElementType() {
        return items.isEmpty() ? 0 : elementType;
    }

    /** The string at the index, or "" when it is not a string. */
    public String m_128778_(int index) {
        // A non-string element gives "" here. Minecraft returns that element's SNBT text instead.
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag s ? s.value() : "";
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Inserts the tag; throws UnsupportedOperationException when its type differs from the list's. */
    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        items.add(index, tag);
    }

    private void accept(Tag tag) {
        if (items.isEmpty()) elementType = tag.getId();
        else if (tag.getId() != elementType) {
            throw new UnsupportedOperationException("Tag type " + tag.getId() + " in a list of type " + elementType);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : items) copy.add(tag.m_6426_());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) out.append(',');
            out.append(items.get(i));
        }
        return out.append(']').toString();
    }
}
