// Stand-in for Minecraft's net.minecraft.nbt.TagParser: only the members this mod calls, worked out from its callers.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads SNBT: compounds, lists, int arrays ([I;...]), quoted (' or ") and unquoted strings and
 * keys, numbers with b/s/L/f/d suffixes (no suffix: int, or double when it has a point or
 * exponent), and true/false as bytes.
 */
public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final String DECIMAL = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
    private static final Pattern FLOAT = Pattern.compile(DECIMAL + "f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile(DECIMAL + "d", Pattern.CASE_INSENSITIVE);
    /**
     * The point is optional here, so an unsuffixed token such as 1e5 is read as a double.
     * Minecraft's pattern without a suffix needs a point and reads 1e5 as a string.
     */
    private static final Pattern PLAIN_DOUBLE = Pattern.compile(DECIMAL, Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses a whole SNBT compound; anything else, or trailing text, is an error. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        while (true) {
            skipWhitespace();
            int start = pos;
            String key = peek() == '"' || peek() == '\'' ? quoted() : unquoted();
            if (key.isEmpty()) {
                pos = start;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, value());
            skipWhitespace();
            // A comma must be followed by another entry here, so {a:1,} fails with Expected key.
            // Minecraft accepts the trailing comma.
            if (peek() == ',') {
                pos++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private Tag value() throws CommandSyntaxException {
        skipWhitespace();
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return pos + 2 < text.length() && text.charAt(pos + 2) == ';' ? intArray() : list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String token = unquoted();
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    private Tag typed(String token) {
        try {
            if (FLOAT.matcher(token).matches()) return new FloatTag(Float.parseFloat(cut(token)));
            if (BYTE.matcher(token).matches()) return new ByteTag(Byte.parseByte(cut(token)));
            if (LONG.matcher(token).matches()) return new LongTag(Long.parseLong(cut(token)));
            if (SHORT.matcher(token).matches()) return new ShortTag(Short.parseShort(cut(token)));
            if (INT.matcher(token).matches()) return new IntTag(Integer.parseInt(token));
            if (DOUBLE.matcher(token).matches()) return new DoubleTag(Double.parseDouble(cut(token)));
            if (PLAIN_DOUBLE.matcher(token).matches()) return new DoubleTag(Double.parseDouble(token));
        } catch (NumberFormatException outOfRange) {
            return StringTag.m_129297_(token);
        }
        if (token.equalsIgnoreCase("true")) return new ByteTag((byte) 1);
        if (token.equalsIgnoreCase("false")) return new ByteTag((byte) 0);
        return StringTag.m_129297_(token);
    }

    private static String cut(String token) {
        return token.substring(0, token.length() - 1);
    }

    private ListTag list() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            int start = pos;
            Tag element = value();
            if (!list.isEmpty() && element.getId() != list.getElementType()) {
                pos = start;
                throw error("Mixed tag types in list");
            }
            list.add(element);
            skipWhitespace();
            // In the same way, [1,] fails here with Expected value, while Minecraft accepts a
            // trailing comma in a list.
            if (peek() == ',') {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }

    private IntArrayTag intArray() throws CommandSyntaxException {
        expect('[');
        // Only int arrays are read here. Minecraft also reads byte arrays [B;...] and long arrays
        // [L;...], which give this error here.
        if (peek() != 'I') throw error("Unsupported array type");
        pos += 2;
        List<Integer> values = new ArrayList<>();
        skipWhitespace();
        if (peek() != ']') {
            while (true) {
                int start = pos;
                if (!(value() instanceof IntTag element)) {
                    pos = start;
                    throw error("Expected int in int array");
                }
                values.add(element.value().intValue());
                skipWhitespace();
                if (peek() != ',') break;
                pos++;
            }
        }
        expect(']');
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                char escaped = text.charAt(pos++);
                if (escaped != '\\' && escaped != quote) throw error("Invalid escape \\" + escaped);
                out.append(escaped);
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        skipWhitespace();
        int start = pos;
        while (pos < text.length() && isPlain(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private static boolean isPlain(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    /** The next character, or 0 at the end. */
    private char peek() {
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": ..."
                + text.substring(Math.max(0, pos - 20), Math.min(text.length(), pos + 1)) + "<--[HERE]");
    }
}
