package dev.normebex.transitnetworks.transit;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of transit in a transit network.
 */
public enum TransitType {
    /** Chain conveyor transit. */
    CHAIN_CONVEYOR("ChainConveyor"),
    /** Rail transit along a block path. */
    RAIL("Rail"),
    /** Contraption target transit. */
    CONTRAPTION_TARGET("ContraptionTarget"),
    /** Train transit. */
    TRAIN("Train");

    /**
     * Used as the key for fromSerializedName, so it must stay unique among the constants.
     */
    private final String serializedName;

    /** Map of serialized names to TransitType values. */
    private static final Map<String, TransitType> BY_SERIALIZED_NAME = new HashMap<>();

    static {
        // Filled once in static initialization; a repeated name would let the later constant
        // overwrite the earlier entry.
        for (TransitType type : values()) {
            BY_SERIALIZED_NAME.put(type.serializedName, type);
        }
    }

    TransitType(String serializedName) {
        this.serializedName = serializedName;
    }

    /**
     * Gets the serialized name of this TransitType.
     *
     * @return The serialized name.
     */
    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Converts a serialized name to its corresponding TransitType.
     *
     * @param name The serialized name.
     * @return The corresponding TransitType, or null if not found.
     */
    public static TransitType fromSerializedName(String name) {
        // Lookup is exact and case-sensitive; unknown or null names return null rather than
        // throwing.
        return BY_SERIALIZED_NAME.get(name);
    }

    @Override
    public String toString() {
        // Gives the serialized name such as "ChainConveyor", which valueOf would not accept.
        return serializedName;
    }
}
