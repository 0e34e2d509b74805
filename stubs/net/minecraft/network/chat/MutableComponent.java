// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: only the members this mod calls, worked out from its callers.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Literal or translatable text plus the formatting added to it. Translatable text is resolved
 * through the map given to {@link #setLanguage}; without an entry getString() gives the key,
 * followed by the arguments in brackets if there are any.
 */
public class MutableComponent implements Component {
    private static volatile Map<String, String> language = Map.of();

    private final String text;
    private final String key;
    private final Object[] args;
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Sets the translations used by getString(), e.g. read from assets/<mod>/lang/en_us.json. */
    public static void setLanguage(Map<String, String> translations) {
        language = Map.copyOf(translations);
    }

    /** Adds a formatting and returns this. */
    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    /** The formattings added so far. */
    public Set<ChatFormatting> formats() {
        return Set.copyOf(formats);
    }

    @Override
    public String getString() {
        if (key == null) return text;
        String pattern = language.get(key);
        if (pattern == null) {
            if (args.length == 0) return key;
            // With no translation the game shows only the key, but this stub appends the arguments
            // in brackets, e.g. key[a, b].
            StringBuilder out = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) out.append(i > 0 ? ", " : "").append(argument(i));
            return out.append(']').toString();
        }
        return fill(pattern);
    }

    /** Replaces %s (in order), %N$s (by position) and %% in the pattern. */
    private String fill(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            int dollar = pattern.indexOf("$s", i);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(argument(next++));
                i++;
            } else if (Character.isDigit(d) && dollar > i && pattern.substring(i + 1, dollar).chars().allMatch(Character::isDigit)) {
                out.append(argument(Integer.parseInt(pattern.substring(i + 1, dollar)) - 1));
                i = dollar + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String argument(int index) {
        if (index < 0 || index >= args.length) return "";
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }

    @Override
    public String toString() {
        return getString();
    }
}
