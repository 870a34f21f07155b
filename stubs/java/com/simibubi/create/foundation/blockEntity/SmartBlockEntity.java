// Stand-in for Create's SmartBlockEntity: a block entity with behaviours, a first-tick initialize, a lazy tick
// every 10 ticks, and write/read hooks that its save/load and update tag go through.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {
    /**
     * Fixed at 10 in this stub; Create's lazy tick rate is a field a subclass can change.
     */
    private static final int LAZY_TICK_RATE = 10;

    private final List<BlockEntityBehaviour> behaviours = new ArrayList<>();
    private boolean initialized;
    private int lazyTickCounter;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        addBehaviours(behaviours);
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Run every tick by the block's ticker. */
    public void tick() {
        if (!initialized && level != null) {
            initialized = true;
            initialize();
        }
        if (--lazyTickCounter <= 0) {
            lazyTickCounter = LAZY_TICK_RATE;
            lazyTick();
        }
        behaviours.forEach(BlockEntityBehaviour::tick);
    }

    public void initialize() {
        behaviours.forEach(BlockEntityBehaviour::initialize);
    }

    public void lazyTick() {
    }

    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        behaviours.forEach(b -> b.write(tag, registries, clientPacket));
    }

    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        behaviours.forEach(b -> b.read(tag, registries, clientPacket));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        write(tag, registries, true);
        return tag;
    }

    /** The client reads the server's update tag as a client packet. */
    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    /** Sends this block entity's state to the clients (server side only). */
    public void sendData() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }

    /** Called when the block entity is removed from the level. */
    public void remove() {
    }

    /** Called when the block is broken. */
    public void destroy() {
        behaviours.forEach(BlockEntityBehaviour::destroy);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // This stub calls remove() on every removal, chunk unloads included; Create's skips
        // remove() when the chunk is only unloading.
        remove();
    }

    public void onChunkUnloaded() {
    }
}
