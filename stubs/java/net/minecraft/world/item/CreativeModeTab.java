// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab; the mod only names tabs by key.
package net.minecraft.world.item;

/**
 * Empty here, unlike Minecraft's tab.
 */
public class CreativeModeTab {
}
