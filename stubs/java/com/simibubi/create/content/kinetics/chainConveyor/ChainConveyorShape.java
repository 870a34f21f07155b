// Stand-in for Create's ChainConveyorShape: the hit shape of a chain part the player points at.
package com.simibubi.create.content.kinetics.chainConveyor;

/**
 * Empty here, while Create's shapes do the hit tests.
 */
public abstract class ChainConveyorShape {
}
