// Stand-in for NeoForge's ModConfigSpec: a list of ranged config values, loaded from a night-config file (values
// kept within their ranges, missing ones set to their defaults, the file saved when corrected); a value cannot be
// read before its spec is loaded (written from this mod's calls).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Takes its values from the loaded file; a missing, mistyped or out-of-range value is corrected and saved. */
    public void acceptConfig(CommentedFileConfig file) {
        this.file = file;
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            corrected |= value.load(file);
        }
        if (corrected) {
            save();
        }
    }

    /** Writes the values to the file. */
    public void save() {
        file.save();
    }

    /**
     * This builder offers only comments and int or double ranges; NeoForge's builder also has
     * push/pop for nested sections and defines for booleans, enums, lists and other types.
     */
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
        private CommentedFileConfig file;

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

        public T get() {
            if (file == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return loaded;
        }

        /** Sets the value, in the file too (saved by the spec's save()). */
        public void set(T value) {
            loaded = value;
            file.set(path, value);
        }

        /** The value brought into the range. */
        public T correct(T value) {
            return value.compareTo(min) < 0 ? min : value.compareTo(max) > 0 ? max : value;
        }

        /** The value typed as text, or null if it is not a number. */
        public abstract T parse(String text);

        abstract T convert(Number number);

        /** Reads the value from the file (a missing or non-number entry gives the default); true if corrected. */
        boolean load(CommentedFileConfig file) {
            this.file = file;
            Object raw = file.get(path);
            T value = raw instanceof Number number ? correct(convert(number)) : defaultValue;
            file.setComment(path, " " + comment + "\n Range: " + min + " ~ " + max);
            boolean corrected = !value.equals(raw);
            set(value);
            return corrected;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        public Integer parse(String text) {
            try {
                return Integer.valueOf(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** Whole numbers beyond int stay beyond the range's ends, so correct() clamps them. */
        @Override
        Integer convert(Number number) {
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, number.longValue()));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        public Double parse(String text) {
            try {
                return Double.valueOf(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        Double convert(Number number) {
            return number.doubleValue();
        }
    }
}
