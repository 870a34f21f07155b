// Stand-in for Minecraft's ServerLevel: a server-side Level with saved data storage (in its server's save folder) and
// UUID lookup; it sends its blocks and particles to its players' clients.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.dataStorage = new DimensionDataStorage(server.dataFolder(dimension));
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** Sends the block state at pos and its block entity's update tag to the clients of this level's players. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockPos at = pos.immutable();
        BlockState state = getBlockState(at);
        BlockEntity blockEntity = getBlockEntity(at);
        CompoundTag tag = blockEntity != null ? blockEntity.getUpdateTag(registryAccess()) : null;
        ClientLevel client = Minecraft.getInstance().level;
        if (client != null && client.dimension().equals(dimension())) {
            // Sent at once; the game only queues the change and sends it with the chunk's next
            // broadcast during a tick.
            players().forEach(player -> PacketDistributor.toClient(player, () -> client.handleBlockUpdate(at, state, tag)));
        }
    }

    /** As the game sends the chunks around a player who joins: every block, with its block entity's update tag. */
    public void sendChunks() {
        blockStates.keySet().forEach(pos -> sendBlockUpdated(pos, getBlockState(pos), getBlockState(pos), Block.UPDATE_ALL));
    }

    /**
     * Sends particles to the clients of this level's players, as with a count of 0 (the form the mod uses): one particle
     * moving at the offsets times speed. Returns how many players it was sent to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xOffset,
            double yOffset, double zOffset, double speed) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || !client.dimension().equals(dimension())) {
            return 0;
        }
        List<ServerPlayer> players = players();
        // No distance check: the game sends only to players within 32 blocks of the point, so here
        // far players get it too and the count can be higher.
        players.forEach(player -> PacketDistributor.toClient(player,
                () -> client.addParticle(type, x, y, z, xOffset * speed, yOffset * speed, zOffset * speed)));
        return players.size();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }
}
