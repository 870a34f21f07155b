package dev.normebex.transitnetworks.transit;

/**
 * States for transit movement steps.
 */
public enum TransitState {
    /** Transit has not started. */
    NOT_STARTED,
    /** Waiting to board. */
    WAITING_TO_BOARD,
    /** Currently in transit. */
    IN_TRANSIT
}
