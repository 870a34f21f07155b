// Stand-in for Minecraft's SoundEvent: a sound identified by its id (nothing is played here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
