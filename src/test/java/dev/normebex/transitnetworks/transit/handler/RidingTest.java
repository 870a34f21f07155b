/*
 * Rides a citizen from node A to node B on each transport type: a rail, a seated teleport
 * contraption, a contraption that requires a seat, a walk-on platform, a Create train and chain
 * conveyors. Each test builds a TransitWorld at its own offset, walks a citizen off towards A,
 * waits for IN_TRANSIT, and then moves the vehicle by hand or lets it run. It checks where the
 * citizen leaves, which is normally one step past node B at x 3970, and ends with walksOn. The
 * station, chain and equipment helpers set up Create block entities and read the equipment packets
 * the client received.
 */
package dev.normebex.transitnetworks.transit.handler;

import static dev.normebex.transitnetworks.transit.handler.TransitWorld.tickUntil;
import static dev.normebex.transitnetworks.transit.handler.TransitWorld.walkOff;
import static dev.normebex.transitnetworks.transit.handler.TransitWorld.walksOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import dev.normebex.transitnetworks.Config;
import dev.normebex.transitnetworks.TestGame;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitState;
import dev.normebex.transitnetworks.transit.TransitType;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler.ContraptionBoardingMode;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RidingTest {
    /**
     * True only while the citizen is on a vehicle, between boarding and unboarding.
     */
    private static boolean inTransit(TransitNavigate nav) {
        return nav.getTransitState() == TransitState.IN_TRANSIT;
    }

    @Test
    void aCitizenRidesARailToTheOtherNode() {
        try (TransitWorld w = new TransitWorld(-40)) {
            w.railNodes();
            EntityCitizen citizen = w.citizen(1);
            TransitNavigate nav = walkOff(citizen);

            tickUntil(() -> inTransit(nav), 100);
            // Boarding puts the citizen on the rail target, one block past node A at 3948.
            assertTrue(citizen.position().distanceTo(w.at(3949, 64).getCenter()) < 0.25, "at the rail target, one step on");
            // Holds the last position seen while riding, since after arrival the citizen is moved
            // on to node B; it is an array so the lambda can update it.
            Vec3[] last = {null};
            // 20 blocks of rail over the gap: ridden at a cart's 0.4 blocks a tick (walking takes 0.2 and no step into the air)
            tickUntil(() -> {
                last[0] = inTransit(nav) ? citizen.position() : last[0];
                assertTrue(!inTransit(nav) || w.level.getBlockState(citizen.blockPosition()).is(Blocks.RAIL), "on the rail");
                return !inTransit(nav);
            }, 55);
            // Arrival is measured from the final riding position to B's rail target at 3969, not
            // from where the citizen ends up.
            double arrivedAt = last[0].distanceTo(w.at(3969, 64).getCenter());
            assertTrue(arrivedAt <= Config.UNBOARDING_DISTANCE.get(), "arrived within UNBOARDING_DISTANCE of the destination target");
            assertTrue(citizen.position().distanceTo(w.at(3970, 64).getCenter()) < 0.25, "at node B, one step on");
            walksOn(citizen);
        }
    }

    @Test
    void aSeatedCitizenRidesAContraptionAndLeavesOnceItTouchesTheTarget() {
        try (TransitWorld w = new TransitWorld(-30)) {
            w.contraptionNodes(new BlockPos(1, 1, 0), new BlockPos(-1, 1, 0));
            w.a.setConfiguration(null, null, "A", ContraptionBoardingMode.TELEPORT);
            w.b.setConfiguration(null, null, "B", ContraptionBoardingMode.TELEPORT);
            AbstractContraptionEntity contraption = w.contraption(3946.5, 4, 0);
            // Puts a random UUID into the seat mapping to take seat 1, so that the handler reports
            // one free seat.
            contraption.getContraption().getSeatMapping().put(UUID.randomUUID(), 1);
            assertEquals(1, TransitTypeHandlers.get(TransitType.CONTRAPTION_TARGET).shouldAutoBoard(w.level, 3, w.edge()), "one free seat");
            EntityCitizen citizen = w.citizen(1);
            TransitNavigate nav = walkOff(citizen);

            tickUntil(() -> inTransit(nav), 100);
            assertEquals(contraption, citizen.getVehicle());
            // The contraption is pushed 0.5 blocks a tick until the handler unboards the citizen;
            // reaching x 3970 first fails the test.
            while (inTransit(nav)) {
                contraption.setPos(contraption.position().add(0.5, 0, 0));
                TestGame.get().tick(1);
                assertTrue(contraption.position().x < 3970, "no arrival");
            }
            // Unboarding happened when the contraption's box touched B's target block, while its
            // position was still short of 3963.
            assertTrue(contraption.getBoundingBox().intersects(new AABB(w.at(3969, 64))));
            assertTrue(contraption.position().x < 3963, "arrived farther than UNBOARDING_DISTANCE, within MAX_UNBOARDING_DISTANCE");
            assertNull(citizen.getVehicle());
            // Unboarding also frees the citizen's seat in the contraption's seat mapping.
            assertFalse(contraption.getContraption().getSeatMapping().containsKey(citizen.getUUID()));
            assertTrue(citizen.position().distanceTo(w.at(3970, 64).getCenter()) < 0.25, "at node B, one step on");
            walksOn(citizen);
        }
    }

    @Test
    void withoutASeatRequireSeatKeepsWaitingAndTeleportBoardsAtTheTarget() {
        try (TransitWorld w = new TransitWorld(-20)) {
            w.contraptionNodes(new BlockPos(1, 1, 0), new BlockPos(-1, 1, 0));
            // REQUIRE_SEAT on a contraption without seats: a lever pulse must leave the citizen
            // queued and unmoved.
            w.a.setConfiguration(null, TransitWorld.BOARDING, "A", ContraptionBoardingMode.REQUIRE_SEAT);
            TransitWorld.Link lever = w.link(TransitWorld.BOARDING, false);
            EntityCitizen citizen = w.citizen(1);
            TransitNavigate nav = walkOff(citizen);
            tickUntil(() -> nav.getTransitState() == TransitState.WAITING_TO_BOARD, 100);
            Vec3 queuedAt = citizen.position();

            lever.send(15);
            TestGame.get().tick(2);
            assertEquals(TransitState.WAITING_TO_BOARD, nav.getTransitState());
            assertEquals(queuedAt, citizen.position());
            assertTrue(w.a.getWaitingColonists().contains(citizen.getUUID()));

            // The lever is dropped before the mode change and raised again afterwards, so the
            // boarding that follows comes from a new signal under TELEPORT.
            lever.send(0);
            w.a.setConfiguration(null, TransitWorld.BOARDING, "A", ContraptionBoardingMode.TELEPORT);
            lever.send(15);
            TestGame.get().tick(1);
            assertTrue(inTransit(nav));
            assertTrue(citizen.position().distanceTo(w.at(3949, 64).getCenter()) < 0.25, "at the target, one step on");
        }
    }

    @Test
    void aCitizenWalksOnAndOffAWalkContraption() {
        try (TransitWorld w = new TransitWorld(-10)) {
            w.contraptionNodes(new BlockPos(1, 1, 1), new BlockPos(-2, 1, 0));
            // A platform at A's stop, 8 blocks long, as wide as the islands, its top flush with their floor
            AbstractContraptionEntity platform = w.contraption(3949);
            // The bounds run 8 blocks in x and from -2 to 3 in z, with the top at y 0, so the
            // platform's surface is level with the islands' floor.
            platform.getContraption().bounds = new AABB(0, -1, -2, 8, 0, 3);
            EntityCitizen citizen = w.citizen(1);
            TransitNavigate nav = walkOff(citizen);

            tickUntil(() -> inTransit(nav), 100);
            // Boarding in this mode is a walk, and this waits until the citizen stands on the
            // block south of A's target.
            tickUntil(() -> citizen.blockPosition().equals(w.at(3949, 64).south()), 20);
            // Each tick the platform moves 0.5, and the citizen has to move at least as far while
            // staying in transit.
            while (platform.position().x < 3960) {
                double x = citizen.position().x;
                platform.setPos(platform.position().add(0.5, 0, 0));
                TestGame.get().tick(1);
                assertTrue(inTransit(nav) && citizen.position().x >= x + 0.5, "carried across the gap on the platform");
            }
            tickUntil(() -> !inTransit(nav), 20);
            assertTrue(citizen.position().distanceTo(w.at(3968, 64).getCenter()) <= Config.UNBOARDING_DISTANCE.get(),
                    "walked off near B's target, not teleported to node B");
            walksOn(citizen);
        }
    }

    @Test
    void aSeatedCitizenRidesATrainToTheStationItStopsAt() {
        // Both stations on one track graph, so the graph maintenance keeps the TRAIN edges it would otherwise drop.
        UUID graphId = UUID.randomUUID();
        // The graph lives in Create's global railway registry, so the finally block removes it so
        // that it does not outlast this test.
        TrackGraph graph = Create.RAILWAYS.trackNetworks.computeIfAbsent(graphId, id -> new TrackGraph());
        try (TransitWorld w = new TransitWorld(0)) {
            GlobalStation here = station(w, 3949, graph);
            GlobalStation there = station(w, 3969, graph);
            w.nodes(new TransitNodeTarget.TrainTarget(new BlockPos(1, 1, 0)), new TransitNodeTarget.TrainTarget(new BlockPos(-1, 1, 0)),
                    TransitType.TRAIN, null);
            Train train = new Train(UUID.randomUUID());
            // An anonymous subclass whose initializer sets the protected contraption, giving it
            // three seats at x offsets 0, 1 and 2.
            CarriageContraptionEntity carriage = w.add(new CarriageContraptionEntity(new EntityType<>(null, 1, 1), w.level) {
                {
                    contraption = new Contraption();
                    contraption.getSeats().addAll(List.of(BlockPos.ZERO, new BlockPos(1, 0, 0), new BlockPos(2, 0, 0)));
                }
            });
            carriage.trainId = train.id;
            carriage.setPos(3946, 65, w.z);
            // The carriage is tied to the train through an overworld entry that holds a weak
            // reference to the entity.
            Carriage.DimensionalCarriageEntity dce = new Carriage.DimensionalCarriageEntity();
            dce.entity = new WeakReference<>(carriage);
            train.carriages.add(new Carriage());
            train.carriages.get(0).entities.put(Level.OVERWORLD, dce);
            // Ahead of it a carriage whose entity is not loaded (its reference empty): no seats there.
            train.carriages.add(0, new Carriage());
            train.carriages.get(0).entities.put(Level.OVERWORLD, new Carriage.DimensionalCarriageEntity());
            TransitTypeHandler handler = TransitTypeHandlers.get(TransitType.TRAIN);
            // The station has no presentTrain yet, so there are no seats to offer.
            assertEquals(0, handler.shouldAutoBoard(w.level, 5, w.edge()), "no train at the station");

            // one more than the seats: ticked first, but it starts a block behind and so queues last
            EntityCitizen extra = w.citizen(4);
            extra.setPos(3940.5, 64, w.z + .5);
            TransitNavigate extraNav = walkOff(extra);
            EntityCitizen rider = w.citizen(1);
            EntityCitizen leaver = w.citizen(2);
            TransitNavigate riderNav = walkOff(rider);
            EntityCitizen lost = w.citizen(3);
            TransitNavigate leaverNav = walkOff(leaver);
            TransitNavigate lostNav = walkOff(lost);
            // Four citizens queue for three seats; the extra one starts at 3940.5 and reaches the
            // queue last.
            tickUntil(() -> List.of(riderNav, leaverNav, lostNav, extraNav).stream().allMatch(n -> n.getTransitState() == TransitState.WAITING_TO_BOARD), 120);
            here.presentTrain = train;
            // All three seats come from the loaded carriage, and the carriage with an empty
            // reference adds none.
            assertEquals(3, handler.shouldAutoBoard(w.level, 5, w.edge()), "three free seats");
            // One 40-tick beat boards the three earlier citizens, and the extra one stays queued.
            tickUntil(() -> inTransit(riderNav) && inTransit(leaverNav) && inTransit(lostNav), 41);
            assertEquals(3, carriage.getPassengers().size());
            assertEquals(TransitState.WAITING_TO_BOARD, extraNav.getTransitState());
            assertTrue(w.a.getWaitingColonists().contains(extra.getUUID()));
            // The lost rider is removed while it is still riding.
            lost.discard();

            // With the train gone from the station and the leaver dismounted, the next tick ends
            // the leaver's ride as failed.
            here.presentTrain = null;
            carriage.setPos(3960, 65, w.z);
            leaver.stopRiding();
            TestGame.get().tick(1);
            assertEquals(TransitState.NOT_STARTED, leaverNav.getTransitState(), "no longer seated: the ride failed");
            // After that tick, the handler's per-level map of riders keeps only the rider, with
            // both the leaver and the discarded citizen dropped.
            assertEquals(Set.of(rider.getUUID()), TrainTransitHandler.RIDING_COLONISTS.get(w.level).keySet(), "a lost rider is dropped");
            // A different Train at the destination station does not end the ride, even though the
            // carriage is next to it.
            there.presentTrain = new Train(UUID.randomUUID());
            carriage.setPos(3966, 65, w.z);
            TestGame.get().tick(5);
            assertTrue(inTransit(riderNav), "another train at the station");

            // Once the rider's own train is present at B's station, it gets off within 2 ticks.
            there.presentTrain = train;
            tickUntil(() -> !inTransit(riderNav), 2);
            assertNull(rider.getVehicle());
            walksOn(rider);
        } finally {
            Create.RAILWAYS.trackNetworks.remove(graphId);
        }
    }

    /**
     * Places a station block, gives its block entity a new GlobalStation and registers that
     * station as a point on the shared graph.
     */
    private static GlobalStation station(TransitWorld w, int x, TrackGraph graph) {
        w.set(w.at(x, 64), AllBlocks.TRACK_STATION.get().defaultBlockState());
        GlobalStation station = new GlobalStation();
        ((StationBlockEntity) w.level.getBlockEntity(w.at(x, 64))).station = station;
        graph.addPoint(EdgePointType.STATION, station);
        return station;
    }

    @Test
    void aCitizenHangsFromAChainConveyorToTheDestinationPort() {
        try (TransitWorld w = new TransitWorld(10)) {
            // The exit passed first on the loop, also listed first, leads to a third conveyor with another port
            ChainConveyorBlockEntity first = chain(w, w.at(3950, 66), new BlockPos(12, 0, 4), new BlockPos(16, 0, 0));
            ChainConveyorBlockEntity second = chain(w, w.at(3966, 66), new BlockPos(-16, 0, 0));
            // The third conveyor links back to the first one, and its routing table gets a port
            // named elsewhere.
            chain(w, first.getBlockPos().offset(12, 0, 4), new BlockPos(-12, 0, -4)).routingTable.receivePortInfo("elsewhere", BlockPos.ZERO);
            w.nodes(new TransitNodeTarget.ChainConveyorTarget(new BlockPos(2, 3, 0), 0, null),
                    new TransitNodeTarget.ChainConveyorTarget(new BlockPos(-4, 3, 0), 0, null), TransitType.CHAIN_CONVEYOR, null);
            EntityCitizen citizen = w.citizen(1);
            TransitNavigate nav = walkOff(citizen);
            HumanoidModel<LivingEntity> model = new HumanoidModel<>();

            tickUntil(() -> inTransit(nav), 100);
            // A hanging rider sits below the package position at chain position 0, lowered by its
            // height plus 0.7.
            assertTrue(citizen.position().distanceTo(first.getPackagePosition(0, null).add(0, -citizen.getBbHeight() - 0.7, 0)) < 0.5);
            assertEquals(AllItems.WRENCH.get(), equipment(citizen).getItem(), "shown holding a wrench");
            model.setupAnim(citizen, 0, 0, 0, 0, 0);
            // A right-arm pitch of pi means the arm is raised straight overhead.
            assertEquals((float) Math.PI, model.rightArm.xRot, "posed hanging on the client");

            var rider = ChainTransitHandler.getChainRidingColonists(w.level).get(citizen.getUUID());
            // Waits until the rider has picked an exit and moved more than 5 along the chain.
            tickUntil(() -> rider.connection != null && rider.chainPosition > 5, 100);
            // Although (12, 0, 4) is listed first, the routing table sends the rider by (16, 0, 0)
            // towards the second conveyor.
            assertEquals(new BlockPos(16, 0, 0), rider.connection, "the exit the routing table gives");
            Vec3 before = citizen.position();
            // Reversing both conveyors for a tick moves the rider to the second conveyor's end of
            // the same chain, now heading back by (-16, 0, 0), without a jump in position.
            first.setSpeed(-64);
            second.setSpeed(-64);
            TestGame.get().tick(1);
            assertEquals(second.getBlockPos(), rider.chainConveyorPos, "a reversed chain is followed from its other end");
            assertEquals(new BlockPos(-16, 0, 0), rider.connection);
            assertTrue(citizen.position().distanceTo(before) < 0.5);
            first.setSpeed(64);
            second.setSpeed(64);

            tickUntil(() -> !inTransit(nav), 200);
            // The second loop is entered at 340 degrees, 20 short of B's port: it leaves within a step past the port.
            assertTrue(second.wrapAngle(rider.chainPosition) < 14, "left at " + rider.chainPosition);
            assertTrue(citizen.position().distanceTo(w.at(3970, 64).getCenter()) < 0.25, "at node B, one step on");
            // Leaving clears the shown wrench and restores gravity and vulnerability.
            assertTrue(equipment(citizen).isEmpty());
            assertFalse(citizen.isNoGravity() || citizen.isInvulnerable());
            // Ten ticks later the client pose has returned to a resting arm.
            TestGame.get().tick(10);
            model.setupAnim(citizen, 0, 0, 0, 0, 0);
            assertEquals(0, model.rightArm.xRot, 1e-6);
            walksOn(citizen);
        }
    }

    @Test
    void aChainReversingUnderARiderBringsItToAPortBehindItOnlyWhenItGetsThere() {
        try (TransitWorld w = new TransitWorld(20)) {
            ChainConveyorBlockEntity first = chain(w, w.at(3950, 66), new BlockPos(16, 0, 0));
            ChainConveyorBlockEntity second = chain(w, w.at(3966, 66), new BlockPos(-16, 0, 0));
            // B's port is on the chain between the conveyors (14 long), 7 from the second one.
            w.nodes(new TransitNodeTarget.ChainConveyorTarget(new BlockPos(2, 3, 0), 0, null),
                    new TransitNodeTarget.ChainConveyorTarget(new BlockPos(-4, 3, 0), 7, new BlockPos(-16, 0, 0)), TransitType.CHAIN_CONVEYOR, null);
            EntityCitizen citizen = w.citizen(1);
            TransitNavigate nav = walkOff(citizen);
            tickUntil(() -> inTransit(nav), 100);
            var rider = ChainTransitHandler.getChainRidingColonists(w.level).get(citizen.getUUID());
            tickUntil(() -> rider.connection != null && rider.chainPosition > 5, 100);

            // Reversed for a tick, 5 from the first conveyor: B's port is then 2 behind the rider.
            first.setSpeed(-64);
            second.setSpeed(-64);
            TestGame.get().tick(1);
            first.setSpeed(64);
            second.setSpeed(64);
            TestGame.get().tick(1);
            // The port was 2 behind the rider when the chain reversed, and since the rider had not
            // reached it, it is not taken off there; it leaves only on arriving at the port.
            assertTrue(inTransit(nav), "not taken off at a port it did not pass");
            tickUntil(() -> !inTransit(nav), 300);
            assertTrue(citizen.position().distanceTo(w.at(3970, 64).getCenter()) < 0.25, "at node B, one step on");
        }
    }

    /**
     * Places a chain conveyor, adds the given relative connections and starts it at speed 64.
     */
    private static ChainConveyorBlockEntity chain(TransitWorld w, BlockPos pos, BlockPos... connections) {
        w.set(pos, AllBlocks.CHAIN_CONVEYOR.get().defaultBlockState());
        ChainConveyorBlockEntity chain = (ChainConveyorBlockEntity) w.level.getBlockEntity(pos);
        chain.connections.addAll(List.of(connections));
        chain.setSpeed(64);
        return chain;
    }

    /** What the client last saw the citizen hold in its main hand. */
    private static ItemStack equipment(EntityCitizen citizen) {
        // Stays null if the client never received an equipment packet for this citizen.
        ItemStack shown = null;
        // Scans the packets in order and keeps the last match, so the result is the latest state
        // the client saw; slot 0 is read as the main hand.
        for (var packet : Minecraft.getInstance().level.receivedPackets) {
            if (packet instanceof ClientboundSetEquipmentPacket p && p.getEntity() == citizen.getId()) {
                shown = p.getSlots().get(0).getSecond();
            }
        }
        return shown;
    }
}
