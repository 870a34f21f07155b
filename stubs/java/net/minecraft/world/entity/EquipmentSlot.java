// Stand-in for Minecraft's EquipmentSlot: where a living entity holds or wears an item (written from this mod's calls).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND
}
