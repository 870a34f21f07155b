// Stand-in for Minecraft's SoundEvents: the sounds this mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ENDERMAN_TELEPORT =
            new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.enderman.teleport"));

    private SoundEvents() {
    }
}
