// Stand-in for Minecraft's LocalPlayer: the player the client controls, in the client's level.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Closes the open screen (its menu is told through Screen.removed), then the menu itself. */
    @Override
    public void closeContainer() {
        Minecraft.getInstance().setScreen(null);
        super.closeContainer();
    }
}
