// Stand-in for Create's IRedstoneLinkable: one end of a wireless redstone link, keyed by a pair of frequencies.
package com.simibubi.create.content.redstone.link;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

public interface IRedstoneLinkable {
    int getTransmittedStrength();

    void setReceivedStrength(int power);

    boolean isListening();

    boolean isAlive();

    Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey();

    BlockPos getLocation();
}
