// Stand-in for Minecraft's LocalPlayer: the player the client controls, in the client's level.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Closes the open screen (its menu is told through Screen.removed), then the menu itself, here and on the server. */
    @Override
    public void closeContainer() {
        Minecraft.getInstance().setScreen(null);
        super.closeContainer();
        PacketDistributor.toServer(ServerPlayer::doCloseContainer);
    }
}
