// Stand-in for NeoForge's ModConfigSpec: a list of ranged config values; each returns its default until a loaded
// value is set (written from this mod's calls).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Loads values by path; a value missing from {@code loaded} or out of range keeps its default. */
    public void load(Map<String, ? extends Number> loaded) {
        for (ConfigValue<?> value : values) {
            value.load(loaded.get(value.getPath()));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, comment, defaultValue, min, max);
            values.add(value);
            comment = null;
            return value;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            DoubleValue value = new DoubleValue(path, comment, defaultValue, min, max);
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    /** A named value with a comment, a default and an inclusive range. */
    public abstract static class ConfigValue<T extends Comparable<T>> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final T min;
        private final T max;
        private T loaded;

        ConfigValue(String path, String comment, T defaultValue, T min, T max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        public String getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        public T get() {
            return loaded != null ? loaded : defaultValue;
        }

        /** Sets the loaded value; null or a value outside the range leaves the default in force. */
        public boolean set(T value) {
            boolean valid = value != null && value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
            loaded = valid ? value : null;
            return valid;
        }

        abstract T convert(Number number);

        void load(Number number) {
            set(number == null ? null : convert(number));
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        Integer convert(Number number) {
            return number.intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        Double convert(Number number) {
            return number.doubleValue();
        }
    }
}
