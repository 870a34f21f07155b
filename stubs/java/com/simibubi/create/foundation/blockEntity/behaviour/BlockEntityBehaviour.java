// Stand-in for Create's BlockEntityBehaviour: a piece of logic a SmartBlockEntity carries and runs along with its own.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Unlike Create's, holds no SmartBlockEntity and declares no behaviour type.
 */
public abstract class BlockEntityBehaviour {
    public void initialize() {
    }

    public void tick() {
    }

    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    public void destroy() {
    }
}
