// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only the members this mod calls, worked out from its callers.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A string-keyed map of tags. Getters return 0, "", false or an empty tag when the key is missing
 * or holds another type. toString() writes SNBT with sorted keys.
 */
public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Stores a tag and returns the one it replaced, or null. */
    public Tag m_128365_(String key, Tag tag) {
        // A null tag is stored here. Minecraft's CompoundTag throws IllegalArgumentException for a
        // null value.
        return tags.put(key, tag);
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    /** Stored as a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** Stored as four ints, most significant first. */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** True when the key holds a UUID as written by {@link #m_128362_}. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.values().length == 4;
    }

    /** The UUID under the key; throws IllegalArgumentException when there is none. */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("No UUID under " + key);
        int[] v = ((IntArrayTag) tags.get(key)).values();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** True when the number under the key is not 0. */
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    /** The compound under the key, or a new empty one (not stored). */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    /** True when the key is present. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** True when the key holds a tag of the given type id. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        // Only an exact type id matches here. Minecraft also accepts 99 as meaning any numeric tag
        // (ids 1 to 6), which this stub never matches.
        return tag != null && tag.getId() == type;
    }

    /** The live key set. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** Copies every entry of other into this, merging nested compounds key by key; returns this. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag nested && tags.get(entry.getKey()) instanceof CompoundTag mine) {
                mine.m_128391_(nested);
            } else {
                tags.put(entry.getKey(), value.m_6426_());
            }
        }
        return this;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) copy.tags.put(entry.getKey(), entry.getValue().m_6426_());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (String key : tags.keySet().stream().sorted().toList()) {
            if (out.length() > 1) out.append(',');
            out.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(tags.get(key));
        }
        return out.append('}').toString();
    }
}
