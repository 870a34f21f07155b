package dev.normebex.transitnetworks.transit;

import java.util.HashMap;
import java.util.Map;

/**
 * Specifies which side of a transit edge a path node is used for.
 */
public enum TransitSide {
    /** The node where the transit is boarded. */
    BOARDING("Boarding"),
    /** The node where the transit is left. */
    UNBOARDING("Unboarding"),
    /** Both boarding and unboarding. */
    BOTH("Both");

    /**
     * This name is the lookup key for fromSerializedName; changing it changes which strings
     * resolve.
     */
    private final String serializedName;

    /** Map of serialized names to TransitSide values. */
    private static final Map<String, TransitSide> BY_SERIALIZED_NAME = new HashMap<>();

    static {
        // Built once after all constants exist; a duplicate name would make the later constant
        // replace the earlier.
        for (TransitSide side : values()) {
            BY_SERIALIZED_NAME.put(side.serializedName, side);
        }
    }

    TransitSide(String serializedName) {
        this.serializedName = serializedName;
    }

    /**
     * Gets the serialized name of this TransitSide.
     *
     * @return The serialized name.
     */
    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Converts a serialized name to its corresponding TransitSide.
     *
     * @param name The serialized name.
     * @return The corresponding TransitSide, or null if not found.
     */
    public static TransitSide fromSerializedName(String name) {
        // Exact, case-sensitive match; an unknown or null name gives null.
        return BY_SERIALIZED_NAME.get(name);
    }

    @Override
    public String toString() {
        // Returns the serialized name, not the constant name, so valueOf(toString()) does not
        // round-trip.
        return serializedName;
    }
}
