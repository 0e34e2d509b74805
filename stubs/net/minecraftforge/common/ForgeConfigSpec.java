// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: only the members this mod calls, worked out from its callers.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads every value from the config, putting the corrected value (clamped into its range, or
     * the default when missing or of the wrong type) and its comment back into it. Returns whether
     * any value had to be corrected, i.e. whether the file needs saving.
     */
    public boolean correct(CommentedConfig config) {
        // Returns only whether something changed, while Forge's ForgeConfigSpec.correct returns
        // the number of values it corrected.
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object fixed = value.load(raw);
            if (!fixed.equals(raw)) {
                config.set(value.path, fixed);
                changed = true;
            }
            if (value.comment != null)
                config.setComment(value.path, value.comment);
        }
        return changed;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /** Opens a section; later values go inside it until the matching pop. */
        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** Comment for the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return full;
        }

        /** The pending comment (plus an extra line), each line led by a space as written after '#'. */
        private String takeComment(String extra) {
            List<String> lines = new ArrayList<>();
            if (comment != null)
                lines.addAll(Arrays.asList(comment.split("\n")));
            if (extra != null)
                lines.add(extra);
            comment = null;
            if (lines.isEmpty())
                return null;
            return " " + String.join("\n ", lines);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /** The value last loaded from the config file, or the default before any load. */
        public T get() {
            return value != null ? value : defaultValue;
        }

        /** Takes the raw value read from the file (null when absent) and returns the corrected one it keeps. */
        T load(Object raw) {
            value = correct(raw);
            return value;
        }

        T correct(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? cast(raw) : defaultValue;
        }

        @SuppressWarnings("unchecked")
        private T cast(Object raw) {
            return (T) raw;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        /** Whole numbers are clamped into the range; anything else falls back to the default. */
        @Override
        Integer correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long))
                return defaultValue;
            long n = ((Number) raw).longValue();
            return (int) Math.max(min, Math.min(max, n));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }
}
