// Stand-in for Minecraft's Level: a plain world holding block states (air when unset), block entities and
// entities, ticked by tick() (written from this mod's calls).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };

    public final boolean isClientSide;
    public final Random random = new Random();
    private final ResourceKey<Level> dimension;
    private long gameTime;

    // Concurrent maps: the mod's maintenance reads blocks from a worker thread.
    protected final Map<BlockPos, BlockState> blockStates = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    /** Entities by id, in insertion order; removed (discarded) entities are dropped on the next tick. */
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The plain world is always loaded inside the build height. */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    /** Every chunk of the plain world is loaded. */
    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blockStates.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Sets the state; a state change runs the old block's onRemove (server), then the new block's
     * block entity is kept (with the new state) or created through its newBlockEntity (and gets onLoad). With
     * UPDATE_CLIENTS in the flags, the server then tells the clients (sendBlockUpdated).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blockStates.remove(pos);
        } else {
            blockStates.put(pos, state);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        } else if (!old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(pos);
            if (existing != null) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos, created);
                    created.onLoad();
                }
            }
        }
        // Only client updates follow the flags here: UPDATE_NEIGHBORS causes no neighbour or shape
        // updates, and the new block's onPlace is never called, unlike Minecraft.
        if (!isClientSide && (flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        return true;
    }

    /** A block as a save's chunk holds it: its state and its block entity's saved data (null when it has none). */
    public record SavedBlock(BlockState state, CompoundTag blockEntity) {
    }

    /** The blocks as the save's chunks take them: each block entity's data written by its save. */
    public Map<BlockPos, SavedBlock> saveBlocks() {
        Map<BlockPos, SavedBlock> saved = new HashMap<>();
        blockStates.forEach((pos, state) -> saved.put(pos, new SavedBlock(state,
                blockEntities.containsKey(pos) ? blockEntities.get(pos).saveWithoutMetadata(registryAccess()) : null)));
        return saved;
    }

    /**
     * The save's chunks load: their blocks, each block entity made by its block and read by its load; then, the
     * chunks being in the level, each block entity gets onLoad.
     */
    public void loadBlocks(Map<BlockPos, SavedBlock> saved) {
        List<BlockEntity> loaded = new ArrayList<>();
        saved.forEach((pos, block) -> {
            blockStates.put(pos, block.state());
            if (block.blockEntity() != null && block.state().getBlock() instanceof EntityBlock entityBlock
                    && entityBlock.newBlockEntity(pos, block.state()) instanceof BlockEntity blockEntity) {
                blockEntity.setLevel(this);
                blockEntity.loadWithComponents(block.blockEntity(), registryAccess());
                blockEntities.put(pos, blockEntity);
                loaded.add(blockEntity);
            }
        });
        loaded.forEach(BlockEntity::onLoad);
    }

    /** Replaces the block with air; with dropBlock, the server drops the block's item there. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && !isClientSide && state.getBlock().asItem() != Items.AIR) {
            // Drops one of the block's item directly; Minecraft rolls the block's loot table and
            // also plays the break particles and sound.
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(state.getBlock())));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Tells the clients the block at pos changed (ServerLevel sends it to its players' clients). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Sounds are not played in the plain world. */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Particles are not shown in the plain world. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) {
            return false;
        }
        entities.put(entity.getId(), entity);
        return true;
    }

    /** The players in this level. */
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Entities of the class whose bounding box intersects the area. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** One game tick: advances the game time, ticks block entities through their block's ticker, then entities. */
    public void tick() {
        // Only block entities and entities tick here; Minecraft's level also runs scheduled and
        // random block ticks, weather and chunk work.
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (!blockEntity.isRemoved()) {
                tickBlockEntity(blockEntity);
            }
        }
        // Passengers tick with their vehicle, so one that gets off meanwhile does not tick twice.
        for (Entity entity : entities.values().stream().filter(e -> !e.isPassenger()).toList()) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                tickEntity(entity);
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    // A vehicle ticks first; each passenger then ticks and, unless it got off meanwhile, is placed on its vehicle.
    private void tickEntity(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        for (Entity passenger : List.copyOf(entity.getPassengers())) {
            if (!passenger.isRemoved() && passenger.getVehicle() == entity) {
                tickEntity(passenger);
                if (passenger.getVehicle() == entity) {
                    entity.positionRider(passenger);
                }
            }
        }
    }
}
