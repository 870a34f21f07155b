// Stand-in for Create's IWrenchable: marks a block that reacts to Create's wrench.
package com.simibubi.create.content.equipment.wrench;

/**
 * Empty here, while Create's declares wrench-use methods.
 */
public interface IWrenchable {
}
