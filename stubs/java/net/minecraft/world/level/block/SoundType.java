// Stand-in for Minecraft's SoundType: the sound set of a block (written from this mod's calls).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);

    public final float volume;
    public final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }
}
