// Stand-in for Minecraft's ModelPart: one posable part of an entity model (its rotations in radians).
package net.minecraft.client.model.geom;

/**
 * Holds only rotations, unlike Minecraft's part, which also has offsets, cubes and children.
 */
public class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
}
