package dev.normebex.transitnetworks;

/**
 * Interface for entities that can control their movement during transit operations
 */
public interface ITransitMoveControl {

    /**
     * Pause the entity's movement
     */
    void pauseMovement();

    /**
     * Resume the entity's movement
     */
    void resumeMovement();
}
