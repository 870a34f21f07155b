// Stand-in for Minecraft's ClientLevel: the client's copy of a level (client side), kept up to date by the server's
// block updates; the particles added are recorded (positions), not shown, and so are the server's packets about its
// entities (the client holds no copies of server entities).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    public final List<Vec3> particles = new ArrayList<>();
    /** Packets received about entities, oldest first. */
    public final List<Packet<?>> receivedPackets = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** A block update from the server: the block state, then the block entity's update tag when one was sent. */
    public void handleBlockUpdate(BlockPos pos, BlockState state, CompoundTag blockEntityTag) {
        setBlock(pos, state, Block.UPDATE_ALL);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntityTag != null && blockEntity != null) {
            blockEntity.handleUpdateTag(blockEntityTag, registryAccess());
        }
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Minecraft's ClientLevel spawns the particle through the level renderer. This stub only
        // records its position and ignores its kind and speed.
        particles.add(new Vec3(x, y, z));
    }
}
