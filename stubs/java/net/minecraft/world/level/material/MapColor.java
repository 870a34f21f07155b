// Stand-in for Minecraft's MapColor: the colour a block shows on maps (written from this mod's calls).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor METAL = new MapColor(0xA7A7A7);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
