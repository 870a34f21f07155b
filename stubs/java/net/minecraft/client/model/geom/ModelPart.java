// Stand-in for Minecraft's ModelPart: one posable part of an entity model (pivot position and rotations in radians).
package net.minecraft.client.model.geom;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
}
