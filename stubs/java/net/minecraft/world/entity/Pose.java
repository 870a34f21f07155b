// Stand-in for Minecraft's Pose: an entity's body pose (written from this mod's calls).
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
