// Stand-in for Minecraft's MoverType: what caused an entity's move (written from this mod's calls).
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
