// Stand-in for Minecraft's BlockEntity: extra data and logic at one block position (written from this mod's calls).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** The level calls this when the state at this position changes but the block entity stays. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** Writes subclass data into the tag; the base block entity has none. */
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Reads subclass data from the tag; the base block entity has none. */
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** The data a chunk save holds for this block entity: what saveAdditional writes. */
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Only saveAdditional's data here; Minecraft's saveWithoutMetadata also writes the block
        // entity's data components, which loadWithComponents reads back.
        saveAdditional(tag, registries);
        return tag;
    }

    /** Reads the data a chunk save held for this block entity (loadAdditional). */
    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /** The data sent to clients when the chunk is sent; the base sends none. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The client receives the update tag the server sent (getUpdateTag) and loads it. */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /** Marks the data as changed so it gets saved; the plain world keeps everything in memory. */
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    /** NeoForge hook: this block entity joined a loaded level (placed, or its chunk loaded). */
    public void onLoad() {
    }

    /** NeoForge hook: the chunk holding this block entity is unloading. */
    public void onChunkUnloaded() {
    }
}
