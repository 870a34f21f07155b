// Stand-in for Minecraft's Abilities: a player's game-mode abilities (written from this mod's calls).
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: blocks break and place without using or dropping items. */
    public boolean instabuild;
}
