/*
 * Moves mobs along Create chain conveyors and keeps one ChainRidingColonist per rider in a
 * per-level map keyed by the mob's UUID. Boarding finds the chain block next to the source node,
 * builds a destination address string and calls startRiding, which records the rider, shows a
 * wrench in its hand, turns off damage and gravity, pauses its move control and places it below
 * the chain. Each server tick, onServerTick advances every rider, either by distance along a chain
 * connection or by angle around a chain's loop, and routes it through loop exits taken from the
 * chain's routing table. Arrival is checked against the chain's ports, comparing each port
 * position with the span from prevChainPosition to chainPosition. Clients get the set of riding
 * UUIDs every tenth tick and whenever riders fail or the map size changes, and removal undoes the
 * boarding changes.
 */
package dev.normebex.transitnetworks.transit.handler;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorRoutingTable;
import com.simibubi.create.content.logistics.box.PackageItem;

import dev.normebex.transitnetworks.ITransitMoveControl;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.packets.ClientboundColonistChainConveyorRidingPacket;
import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Handles transit operations via Create chain conveyors.
 * Manages precise positioning along the chain, direction changes, wrench visual effects,
 * and client synchronization of riding colonists.
 */
public class ChainTransitHandler extends BaseTransitHandler<ChainTransitHandler.ChainRidingColonist> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Per-level rider table, created empty on first access for a level; the ConcurrentHashMap
     * allows removal while onServerTick is iterating it.
     */
    public static final WorldAttached<Map<UUID, ChainRidingColonist>> RIDING_COLONISTS =
            new WorldAttached<>(level -> new ConcurrentHashMap<>());

    // Visual offset for riders below the chain
    private static final float CHAIN_RIDER_Y_OFFSET = -0.7f;

    /**
     * Counts server ticks so that a periodic full sync goes out on every tenth tick.
     */
    private int tickCounter = 0;
    /**
     * Cleared at the start of each onServerTick pass and set when a rider fails or is removed,
     * which forces a sync at the end of that pass.
     */
    private boolean needsSync = false;

    /**
     * Extended RidingColonist that tracks chain-specific position data.
     */
    public static class ChainRidingColonist extends BaseTransitHandler.RidingColonist {
        // Explicit chain conveyor block position (the actual chain block, not just the node)
        public BlockPos chainConveyorPos;

        /**
         * On a connection this is the distance travelled from chainConveyorPos, clamped to the
         * connection's chainLength; on a loop (connection null) it is an angle normalised by the
         * chain's wrapAngle.
         */
        public float chainPosition;  // Current position on chain
        /**
         * Captured at the start of each tick, and set with chainPosition when the chain reverses
         * or the rider enters a loop; destination and exit checks test whether a point lies
         * between this and chainPosition.
         */
        public float prevChainPosition;  // Previous position (for interpolation)

        // The chain connection the colonist is currently traveling along - null means off-branch at loop
        @Nullable
        public BlockPos connection;

        // Whether we're traveling against chain direction
        public boolean flipped;

        // Height of the entity for positioning below chain
        public float height;

        // Address for routing decisions
        public String destinationAddress;

        /**
         * The rider starts with prevChainPosition equal to position, so the first port or exit
         * check on its first tick sees no movement.
         */
        public ChainRidingColonist(UUID colonistId, BlockPos chainPos, float position, float height,
                                   @Nullable BlockPos connection, String destAddress, BlockPos destNodePos, BlockPos destTargetPos) {
            super(colonistId, destNodePos, destTargetPos);
            this.chainConveyorPos = chainPos;
            this.chainPosition = position;
            this.prevChainPosition = position;
            this.height = height;
            this.connection = connection;
            this.destinationAddress = destAddress;
        }
    }

    @Override
    public TransitType getTransitType() {
        return TransitType.CHAIN_CONVEYOR;
    }

    @Override
    protected WorldAttached<Map<UUID, ChainRidingColonist>> getRidingColonistsMap() {
        return RIDING_COLONISTS;
    }

    @Override
    protected Class<? extends TransitNodeTarget> getTargetClass() {
        return TransitNodeTarget.ChainConveyorTarget.class;
    }

    @Override
    public BoardResult board(TransitNavigate navigator, Mob colonist, TransitNetwork.TransitEdge edge) {
        BoardingContext<?> boardingCtx = validateBoarding(navigator, colonist, edge, false);
        if (boardingCtx == null) {
            return BoardResult.FAILURE;
        }

        return doBoard(boardingCtx, colonist, edge);
    }

    @Override
    protected BoardResult doBoard(BoardingContext<?> ctx, Mob colonist, TransitNetwork.TransitEdge edge) {
        // The cast holds because board validates against getTargetClass, which is
        // ChainConveyorTarget.
        TransitNodeTarget.ChainConveyorTarget chainTarget = 
                (TransitNodeTarget.ChainConveyorTarget) ctx.sourceTarget;
        // The chain block sits at the node position plus the target's relative offset, and it is
        // looked up fresh here, so a removed chain makes boarding fail.
        BlockPos chainPos = ctx.sourceNodePos.offset(chainTarget.relativePos);

        if (ctx.level.getBlockEntity(chainPos) instanceof ChainConveyorBlockEntity chain) {
            // Determine destination address from the destination node position
            String destAddress = "transitnode:" + ctx.level.dimension().location() + ":" +
                    ctx.destNodePos.toShortString();

            LOGGER.debug("Boarding colonist {} on chain at {}, destination: {} ({})",
                    colonist.getUUID(), chainPos, destAddress, ctx.destNodePos);

            Vec3 origin = colonist.position();
            Vec3 worldPos = startRiding(colonist, chain, chainTarget.chainPos, chainTarget.connection, destAddress, ctx.destNodePos, ctx.destTargetPos);
            TransitUtils.doTeleportEffects(ctx.level, origin, worldPos);
            return BoardResult.SUCCESS;
        }

        LOGGER.warn("Chain conveyor not found at {} for transit node {}", chainPos, ctx.sourceNodePos);
        return BoardResult.FAILURE;
    }

    @Override
    protected void onServerTick(ServerLevel level) {
        tickCounter++;
        needsSync = false;

        Map<UUID, ChainRidingColonist> riders = RIDING_COLONISTS.get(level);
        int beforeCount = riders.size();

        Iterator<Map.Entry<UUID, ChainRidingColonist>> iter = riders.entrySet().iterator();
        while (iter.hasNext()) {
            var entry = iter.next();
            ChainRidingColonist rider = entry.getValue();

            // Riders whose mob is not loaded in this level are skipped and stay in the map, so
            // they resume once the entity can be found again.
            if (!(level.getEntity(rider.colonistId) instanceof Mob colonist)) {
                continue;
            }

            if (!(level.getBlockEntity(rider.chainConveyorPos) instanceof ChainConveyorBlockEntity chain)) {
                failRider(level, colonist, rider);
                needsSync = true;
                continue;
            }

            if (!updateRiderPosition(colonist, rider, chain)) {
                failRider(level, colonist, rider);
                needsSync = true;
            }
        }

        int afterCount = riders.size();
        // Comparing map sizes before and after the pass catches riders that were removed while the
        // loop ran.
        if (tickCounter % 10 == 0 || beforeCount != afterCount || needsSync) {
            syncToClients(level);
        }
    }

    @Override
    protected boolean hasReachedDestination(ServerLevel level, Mob colonist, ChainRidingColonist rider) {
        if (!(level.getBlockEntity(rider.chainConveyorPos) instanceof ChainConveyorBlockEntity chain)) {
            return false;
        }
        return checkDestinationReached(colonist, rider, chain);
    }

    @Override
    protected void onColonistRemoved(ServerLevel level, Mob colonist, ChainRidingColonist rider) {
        // Forces a rider sync on the next check of this flag in the current tick.
        needsSync = true;

        if (colonist != null) {
            // Rebroadcasting the mob's real main-hand item replaces the wrench that startRiding
            // showed to clients; the item itself was never changed.
            List<Pair<EquipmentSlot, ItemStack>> list = List.of(Pair.of(EquipmentSlot.MAINHAND, colonist.getItemBySlot(EquipmentSlot.MAINHAND)));
            level.getChunkSource().broadcast(colonist, new ClientboundSetEquipmentPacket(colonist.getId(), list));
            colonist.setInvulnerable(false);
            colonist.setNoGravity(false);
            ((ITransitMoveControl) colonist.getMoveControl()).resumeMovement();
        }
    }

    /**
     * Called when a colonist should stop riding (e.g., death, despawn).
     */
    @Override
    public void cleanup(Level level, Mob colonist) {
        // The map entry is removed first, so onColonistRemoved runs at most once per rider, and
        // only on the server.
        ChainRidingColonist rider = getRidingColonistsMap().get(level).remove(colonist.getUUID());
        if (rider != null && level instanceof ServerLevel serverLevel) {
            onColonistRemoved(serverLevel, colonist, rider);
        }
    }

    // ===== INTERNAL RIDING LOGIC =====

    /**
     * Start riding a chain conveyor.
     */
    private Vec3 startRiding(Mob colonist, ChainConveyorBlockEntity chain, float chainPosition,
                        @Nullable BlockPos connection, String destinationAddress, BlockPos destinationNodePos, BlockPos destinationTargetPos) {
        // The bounding height is captured once here, and every later offset below the chain uses
        // this stored value.
        ChainRidingColonist rider = new ChainRidingColonist(
                colonist.getUUID(),
                chain.getBlockPos(),  // Store the explicit chain conveyor block position
                chainPosition,
                colonist.getBbHeight(),
                connection,
                destinationAddress,
                destinationNodePos,
                destinationTargetPos
        );

        // Setting flipped from the current speed sign keeps the first tick's reversal check from
        // mirroring a rider that has only just boarded.
        rider.flipped = chain.getSpeed() < 0;

        RIDING_COLONISTS.get(colonist.level()).put(colonist.getUUID(), rider);

        if (colonist.level() instanceof ServerLevel serverLevel) {
            syncToClients(serverLevel);
        }

        // This equipment packet only changes what nearby clients render; the mob's inventory is
        // left as it is.
        List<Pair<EquipmentSlot, ItemStack>> list = List.of(Pair.of(EquipmentSlot.MAINHAND, AllItems.WRENCH.asStack()));
        ((ServerLevel) colonist.level()).getChunkSource().broadcast(colonist, new ClientboundSetEquipmentPacket(colonist.getId(), list));
        colonist.setInvulnerable(true);
        colonist.setNoGravity(true);

        // Example: a mob 1.95 tall gets an offset of -1.95 - 0.7 = -2.65, which hangs its feet
        // below the package position on the chain.
        float offset = -colonist.getBbHeight() + CHAIN_RIDER_Y_OFFSET;
        Vec3 worldPos = chain.getPackagePosition(chainPosition, connection)
                .add(0, offset, 0);
        colonist.teleportTo(worldPos.x, worldPos.y, worldPos.z);
        colonist.setDeltaMovement(Vec3.ZERO);

        ((ITransitMoveControl) colonist.getMoveControl()).pauseMovement();

        // The placed position is returned so doBoard can play teleport effects between the old and
        // new spots.
        return worldPos;
    }

    /**
     * Update colonist position on the chain based on chain speed and direction.
     */
    private boolean updateRiderPosition(Mob colonist, ChainRidingColonist rider,
                                        ChainConveyorBlockEntity chain) {
        // The chain's speed is divided by 360 to get distance per tick on a connection. Example: a
        // speed of 64 gives about 0.178 blocks per tick.
        float speed = chain.getSpeed() / 360f;
        float radius = 1.5f;
        
        float distancePerTick = Math.abs(speed);
        // The same speed is turned into degrees per tick around a loop of radius 1.5: 0.178 /
        // (π·1.5) · 360 ≈ 13.6 degrees. It keeps the sign of the speed, while distance along a
        // connection is always added as a positive value.
        float degreesPerTick = (speed / (Mth.PI * radius)) * 360f;

        float offset = -rider.height + CHAIN_RIDER_Y_OFFSET;

        rider.prevChainPosition = rider.chainPosition;
        // The chain's connection statistics are prepared before connectionStats is read below.
        chain.prepareStats();

        if (rider.connection != null) {
            ChainConveyorBlockEntity.ConnectionStats stats = chain.connectionStats.get(rider.connection);
            // A missing stats entry means the connection no longer exists on this chain, and
            // returning false makes onServerTick fail the rider.
            if (stats == null) {
                return false;
            }

            // Sync travel direction with chain reversion
            if (rider.flipped != chain.getSpeed() < 0) {
                // On a reversal the rider re-bases onto the chain at the other end of the
                // connection. Example: a position of 3 on a connection 10 long becomes 7, with the
                // connection vector negated. The method returns without moving the mob this tick.
                rider.flipped = chain.getSpeed() < 0;
                rider.chainConveyorPos = chain.getBlockPos().offset(rider.connection);
                rider.chainPosition = stats.chainLength() - rider.chainPosition;
                // Mirrored too, so this tick's crossing checks see no movement.
                rider.prevChainPosition = rider.chainPosition;
                rider.connection = rider.connection.multiply(-1);
                return true;
            }

            rider.chainPosition += distancePerTick;
            // The position is clamped so it never passes the connection's end; if no chain block
            // stands at the far end, the rider stays parked there on later ticks.
            rider.chainPosition = Math.min(stats.chainLength(), rider.chainPosition);

            // Reached end of arc
            if (rider.chainPosition >= stats.chainLength()) {
                BlockPos nextPos = chain.getBlockPos().offset(rider.connection);
                if (colonist.level().getBlockEntity(nextPos) instanceof ChainConveyorBlockEntity nextChain) {
                    // Entry onto the next chain's loop is placed at the arrival tangent turned 180
                    // degrees, then shifted 70 degrees, with the sign of the shift set by the
                    // chain's reversed flag.
                    rider.chainPosition = chain.wrapAngle(
                            stats.tangentAngle() + 180 + 70 * (chain.reversed ? -1 : 1));
                    // An angle from here on, so the loop's crossing checks start at the entry.
                    rider.prevChainPosition = rider.chainPosition;

                    rider.chainConveyorPos = nextPos;
                    rider.connection = null;
                    nextChain.prepareStats(); // just in case
                    Vec3 worldPos = nextChain.getPackagePosition(rider.chainPosition, rider.connection)
                            .add(0, offset, 0);
                    // Storing the old position and a movement delta lets clients interpolate the
                    // hop instead of snapping to the new spot.
                    colonist.setOldPosAndRot();
                    colonist.setDeltaMovement(worldPos.subtract(colonist.position()));
                    colonist.setPos(worldPos.x, worldPos.y, worldPos.z);
                    return true;
                }
            }
        } else {
            // We are on a loop, find the best exit
            rider.chainPosition += degreesPerTick;
            rider.chainPosition = chain.wrapAngle(rider.chainPosition);

            BlockPos exit = findExitForDestination(chain, rider.destinationAddress);
            // With no matching exit the rider keeps circling this loop, and a warning is logged on
            // every tick that it does.
            if (exit == null || exit.equals(BlockPos.ZERO)) {
                LOGGER.warn("No exit found for colonist {}. destination {} at {}", rider.colonistId, rider.destinationAddress, chain.getBlockPos().toShortString());
            } else {
                float exitAngle = chain.connectionStats.get(exit).tangentAngle();
                // Leaving happens only on the tick when the step from the previous angle to the
                // current one crosses the exit's tangent angle. The rider then starts at distance
                // 0 on that connection.
                if (chain.loopThresholdCrossed(rider.chainPosition, rider.prevChainPosition, exitAngle)) {
                    rider.chainPosition = 0;
                    rider.connection = exit;
                }
            }
        }

        Vec3 worldPos = chain.getPackagePosition(rider.chainPosition, rider.connection)
                .add(0, offset, 0);

        Vec3 currentPos = colonist.position();
        Vec3 velocity = worldPos.subtract(currentPos);
        // Every tick's movement is reported as a delta, so clients see smooth motion rather than a
        // jump each tick.
        colonist.setOldPosAndRot();
        colonist.setDeltaMovement(velocity);
        colonist.setPos(worldPos.x, worldPos.y, worldPos.z);

        return true;
    }

    /**
     * Find the exit port leading to the destination via the Routing Table.
     */
    private BlockPos findExitForDestination(ChainConveyorBlockEntity chain, String destAddress) {
        // We iterate through the routing table entries which are typically sorted by distance.
        // We find the first entry that matches our destination address filter.
        for (ChainConveyorRoutingTable.RoutingTableEntry entry : chain.routingTable.entriesByDistance) {
            // The first entry in entriesByDistance whose port matches the address wins, and its
            // nextConnection is the branch taken off this loop. Null is returned when no entry
            // matches.
            if (PackageItem.matchAddress(destAddress, entry.port())) {
                return entry.nextConnection();
            }
        }
        return null;
    }

    /**
     * Check if rider has reached their destination port.
     * Uses loopThresholdCrossed or position check based on destination type.
     */
    private boolean checkDestinationReached(Mob colonist, ChainRidingColonist rider,
                                            ChainConveyorBlockEntity chain) {
        // Check all ports for matching destination
        Map<BlockPos, ChainConveyorBlockEntity.ConnectedPort> ports = rider.connection == null ? chain.loopPorts : chain.travelPorts;

        for (var entry : ports.entrySet()) {
            ChainConveyorBlockEntity.ConnectedPort port = entry.getValue();
            if (!port.filter().equals(rider.destinationAddress))
                continue;

            if (rider.connection != null) {
                float portPosition = port.chainPosition();
                // On a connection, a port counts as reached only when it lies on the rider's
                // connection and inside the interval from the previous to the current position.
                // Example: a port at 4.0 is reached by a step from 3.9 to 4.07, but not again by a
                // later step from 4.07 to 4.25.
                if (rider.prevChainPosition > portPosition) continue;
                if (!rider.connection.equals(port.connection())) continue;
                if (!(rider.chainPosition >= portPosition)) continue;
                return true;
            }

            // loop
            float offBranchAngle = port.chainPosition();
            if (chain.loopThresholdCrossed(rider.chainPosition, rider.prevChainPosition, offBranchAngle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sync the riding colonists set to clients.
     */
    private void syncToClients(ServerLevel level) {
        Map<UUID, ChainRidingColonist> levelRiders = getRidingColonistsMap().get(level);

        // Create a lightweight set for network transmission
        Set<UUID> ridingUUIDs = new HashSet<>(levelRiders.keySet());
        ClientboundColonistChainConveyorRidingPacket packet = 
                new ClientboundColonistChainConveyorRidingPacket(ridingUUIDs);
        PacketDistributor.sendToPlayersInDimension(level, packet);
    }

    /**
     * Get riding colonists for client-side rendering.
     */
    public static Map<UUID, ChainRidingColonist> getChainRidingColonists(Level level) {
        // Returns the live per-level map for whichever level is passed, so it can be read on
        // either side.
        return RIDING_COLONISTS.get(level);
    }
}
