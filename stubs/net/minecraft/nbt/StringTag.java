// Stand-in for Minecraft's net.minecraft.nbt.StringTag: only the members this mod calls, worked out from its callers.
package net.minecraft.nbt;

/** An immutable string tag; SNBT is the string in double quotes. */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    /** A tag holding the string. */
    public static StringTag m_129297_(String value) {
        // A null string is accepted here. Minecraft throws NullPointerException.
        return new StringTag(value);
    }

    /** The stored string. */
    public String value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && value.equals(s.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** value in double quotes, with backslash and double quote escaped. */
    static String quote(String value) {
        // This always uses double quotes. Minecraft switches to single quotes when the text holds
        // a double quote, so a"b becomes 'a"b'.
        StringBuilder out = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"') out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }
}
