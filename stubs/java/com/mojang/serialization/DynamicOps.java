// Stand-in for DataFixerUpper's DynamicOps: a serialized format (NbtOps is this world's only one).
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** Converts a value of this format into {@code outOps}' format; a format converts to itself unchanged. */
    @SuppressWarnings("unchecked")
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (outOps == this) {
            return (U) input;
        }
        // Any other target format throws here, whereas in DataFixerUpper convertTo is implemented
        // by each format and converts between them.
        throw new IllegalArgumentException("No conversion from " + this + " to " + outOps);
    }
}
