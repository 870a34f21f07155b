/*
 * Runs MineColonies citizens and a non-citizen mob over a stone floor in colony 5 and checks the
 * routes their background path jobs return, boarding waits, stalled rides and riding. layGround
 * registers the colony, takes its network and lays the floor through set, which records every
 * block so cleanUp can clear them; entities made through spawn are recorded and discarded the same
 * way. Tests build nodes with node or aToB, register edges on network, then call walk, which asks
 * for a path to DEST and waits until the job finishes. points and transitPoints turn the path into
 * "x,z" strings tagged with a transit side or "rail", and with changes one config value for a
 * single check and always puts it back.
 */
package dev.normebex.transitnetworks.transit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.PathPointExtended;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import dev.normebex.transitnetworks.Config;
import dev.normebex.transitnetworks.ITransitMoveControl;
import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TestGame;
import dev.normebex.transitnetworks.TransitNodeData;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.TransitNodeTarget.ContraptionTarget;
import dev.normebex.transitnetworks.TransitNodeTarget.RailTarget;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Citizens of colony 5 (around (3000, 64, 0)) walking along a stone corridor x 2950..3050, z -4..4. */
class CitizenTravelTest {
    /**
     * A and B are nodes set into the floor at y 63; DEST stands on the floor at the corridor's
     * east end.
     */
    static final BlockPos A = new BlockPos(2960, 63, 0);
    static final BlockPos B = new BlockPos(2990, 63, 0);
    static final BlockPos DEST = new BlockPos(3045, 64, 0);
    /**
     * The status each citizen gets when spawned, checked again to see that waiting at a node
     * leaves no other status behind.
     */
    static final VisibleCitizenStatus WORKING =
            new VisibleCitizenStatus(ResourceLocation.fromNamespaceAndPath("minecolonies", "working"), "working", true);

    final GameHost host = TestGame.get();
    final ServerLevel level = host.overworld();
    final Colony colony = new Colony(5, "Travel Colony", level, new BlockPos(3000, 64, 0), 64);
    final List<BlockPos> blocks = new ArrayList<>();
    final List<Entity> entities = new ArrayList<>();
    /**
     * Colony 5's network, fetched again in layGround for each test.
     */
    TransitNetwork network;

    @BeforeEach
    void layGround() {
        ColonyManager.INSTANCE.addColony(colony);
        network = TransitNetwork.getOrCreate(colony);
        // The whole corridor is laid through set, so cleanUp removes it.
        for (int x = 2950; x <= 3050; x++) {
            for (int z = -4; z <= 4; z++) {
                set(new BlockPos(x, 63, z), Blocks.STONE);
            }
        }
    }

    @AfterEach
    void cleanUp() {
        entities.forEach(Entity::discard);
        // Blocks are cleared in reverse order of placement, last placed first.
        for (int i = blocks.size() - 1; i >= 0; i--) {
            level.setBlock(blocks.get(i), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        host.tick(1);
        TransitNetwork.removeNetwork(colony);
        ColonyManager.INSTANCE.removeColony(colony);
    }

    @Test
    void aCitizenIsRoutedThroughTheCheaperTransitEdges() {
        // A and B become rail nodes, with the edge's rails at x 2970 and 2980 on z 1, which the
        // path shows tagged "rail".
        aToB(true, List.of(new BlockPos(2970, 64, 1), new BlockPos(2980, 64, 1)));
        // C's contraption is walked onto: its stop lies two blocks south of C
        TransitNodeBlockEntity c = node(new BlockPos(2995, 63, 0), new ContraptionTarget(TransitSide.BOTH, new BlockPos(0, 1, 2)));
        TransitNodeBlockEntity d = node(new BlockPos(3035, 63, 0), new ContraptionTarget(TransitSide.BOTH, new BlockPos(0, 1, 2)));
        // C to D costs 2, which is cheaper than walking the 40 blocks between them.
        network.registerEdge(c, d, TransitType.CONTRAPTION_TARGET, 2);

        List<String> path = points(walk(citizen(2955)));

        // Only the tagged points: boarding at A, along the two rails, off at B, then on again at C
        // and off at D.
        assertEquals(List.of("2960,0 BOARDING", "2970,1 rail", "2980,1 rail", "2990,0 UNBOARDING", "2995,0 BOARDING", "3035,0 UNBOARDING"),
                path.stream().filter(p -> p.contains(" ")).toList());
        int c1 = path.indexOf("2995,0 BOARDING");
        // After boarding at C, the path goes to C's stop at (2995, 64, 2), from the offset (0, 1,
        // 2), then to D and on along z 0.
        assertEquals(List.of("2995,0 BOARDING", "2995,2", "3035,0 UNBOARDING", "3036,0"), path.subList(c1, c1 + 4));

        // the only edge left is dearer than walking: 12 * 3.5 = 42 against the 40 blocks from C to D
        network.removeEdge(A, B);
        network.removeEdge(c.getBlockPos(), d.getBlockPos());
        network.registerEdge(c, d, TransitType.CONTRAPTION_TARGET, 12);
        // With A's edge gone and C's edge dearer than walking, the path has no transit points at
        // all.
        assertEquals(List.of(), transitPoints(walk(citizen(2955))));
    }

    @Test
    void failedNodesAreSkippedUntilTheyExpireAndOtherMobsAreNotRouted() {
        // A to B as a contraption edge.
        aToB(false, null);
        EntityCitizen citizen = citizen(2955);
        Mob raider = raider(2955);
        // On A, 85 blocks from DEST: the citizen's search is drawn toward A, the raider's is not
        assertEquals(0.4 * 85, ((TransitPathJob.Context) new PathJobMoveToLocation(level, A.above(), DEST, 64, citizen))
                .transitnetworks$computeHeuristic(2960, 64, 0), 1e-9);
        assertEquals(85, ((TransitPathJob.Context) new PathJobMoveToLocation(level, A.above(), DEST, 64, raider))
                .transitnetworks$computeHeuristic(2960, 64, 0), 1e-9);
        // The raider's path never uses the edge.
        assertEquals(List.of(), transitPoints(walk(raider)));

        // A failed node is skipped for 20 ticks.
        with(Config.FAILED_NODE_TIMEOUT_TICKS, 20, () -> {
            TransitNavigate nav = (TransitNavigate) citizen.getNavigation();
            nav.markNodeFailed(A);
            // A still counts as failed for a time 20 ticks ahead, so the next walk avoids it.
            assertTrue(nav.isNodeFailed(A, level.getGameTime() + 20));
            assertEquals(List.of(), transitPoints(walk(citizen)));
            host.tick(20);
            // After those 20 ticks the route through A and B is taken again.
            assertEquals(List.of("2960,0 BOARDING", "2990,0 UNBOARDING"), transitPoints(walk(citizen)));
        });
    }

    @Test
    void citizensKeepOffTracksAndNobodyStepsOnBeltsOrCrushingWheels() {
        // Create tracks alternate with fake tracks along z 0 from x 2970 to 2980, on top of the
        // floor.
        for (int x = 2970; x <= 2980; x++) {
            set(new BlockPos(x, 64, 0), (x % 2 == 0 ? AllBlocks.TRACK : AllBlocks.FAKE_TRACK).get());
        }
        // Belts at x 3010 cover z -4..3 and crushing wheels at x 3020 cover z 4..-3, because z is
        // negated, so the only ways past are (3010, z 4) and (3020, z -4).
        for (int z = -4; z <= 3; z++) {
            set(new BlockPos(3010, 63, z), AllBlocks.BELT.get());
            set(new BlockPos(3020, 63, -z), (z % 2 == 0 ? AllBlocks.CRUSHING_WHEEL : AllBlocks.CRUSHING_WHEEL_CONTROLLER).get());
        }
        List<String> citizenPath = points(walk(citizen(2955)));
        List<String> raiderPath = points(walk(raider(2955)));

        // The raider walks over the tracks.
        assertTrue(raiderPath.contains("2975,0"));
        // The citizen's path never touches z 0 between x 2970 and 2980.
        assertTrue(IntStream.rangeClosed(2970, 2980).noneMatch(x -> citizenPath.contains(x + ",0")), citizenPath::toString);
        // Both mobs cross x 3010 only at z 4 and x 3020 only at z -4.
        for (List<String> path : List.of(citizenPath, raiderPath)) {
            assertEquals(List.of("3010,4"), path.stream().filter(p -> p.startsWith("3010,")).toList());
            assertEquals(List.of("3020,-4"), path.stream().filter(p -> p.startsWith("3020,")).toList());
        }
    }

    @Test
    void aCitizenGivesUpWaitingAtANodeThatNeverBoardsAndTheColonyIsTold() {
        with(Config.BOARDING_WAIT_TICKS, 60, () -> {
            // A boards only on a redstone signal of this frequency, which nobody sends
            TransitNodeBlockEntity a = aToB(false, null);
            // The first boarding frequency is the rail's, and the second is empty.
            a.setBoardingFrequencies(Couple.create(Frequency.of(new ItemStack(Items.RAIL)), Frequency.EMPTY));
            EntityCitizen citizen = citizen(2955);
            TransitNavigate nav = walk(citizen);
            // Once it is waiting, the citizen's colony status shows it.
            tickUntil(() -> nav.getTransitState() == TransitState.WAITING_TO_BOARD, 100);
            assertEquals(MineColoniesTransitNetworks.WAITING_TO_BOARD, citizen.getCitizenData().getStatus());

            // Counting starts when waiting begins, and the state changes after exactly
            // BOARDING_WAIT_TICKS, here 60.
            assertEquals(60, tickUntil(() -> nav.getTransitState() != TransitState.WAITING_TO_BOARD, 100));
            assertEquals("minecoloniestransitnetworks.transit.transit_stall.reason.boarding_timeout", lastMessage());
            // A is marked failed, the citizen has left a's queue, its navigation is done and its
            // status is WORKING again.
            assertTrue(nav.isNodeFailed(A, level.getGameTime()));
            assertTrue(a.getWaitingColonists().isEmpty(), "left the node's queue");
            assertTrue(nav.isDone());
            assertEquals(WORKING, citizen.getCitizenData().getStatus());
            // asked again, it walks past the failed node
            assertEquals(List.of(), transitPoints(walk(citizen)));
        });
    }

    @Test
    void ridersCannotBeRedirectedAndThoseThatStallAreTakenOffWithTheReason() {
        // Both stall timeouts are lowered to 20 ticks and are restored in reverse order as the
        // nested calls return.
        with(Config.TRANSIT_NO_MOVEMENT_TIMEOUT_TICKS, 20, () -> with(Config.TRANSIT_NO_PROGRESS_TIMEOUT_TICKS, 20, () -> {
            node(A, new RailTarget(new BlockPos(0, 1, 1)));
            // B's rail lies 4 blocks from where riders step off, too far to count as arrived
            node(B, new RailTarget(new BlockPos(0, 1, 4)));

            // A RAIL edge of 2 seconds with no listed rails.
            TransitNavigate nav = ride(2, null);
            // While in transit a new target is refused, and stop leaves the ride going.
            assertFalse(nav.moveTo(DEST.getX(), DEST.getY(), DEST.getZ(), 1.0));
            nav.stop();
            assertFalse(nav.isDone());
            assertEquals(TransitState.IN_TRANSIT, nav.getTransitState());
            // it walks to the step-off point and stands there
            assertEquals("no_movement", stall(nav));
            // the rail leads away from B: laid west from A's, it is ridden (an edge made by hand is safe here: the path takes
            // it up before any tick, so no graph maintenance can drop it first)
            List<BlockPos> west = IntStream.iterate(2960, x -> x >= 2950, x -> x - 1).mapToObj(x -> new BlockPos(x, 64, 1)).toList();
            west.forEach(rail -> set(rail, Blocks.RAIL));
            assertEquals("no_progress", stall(ride(2, west.subList(1, 11))));
            // A 0-second edge with a minimum wait of 20 ticks ends as transit_timeout.
            with(Config.MIN_TRANSIT_WAIT_TICKS, 20, () -> assertEquals("transit_timeout", stall(ride(0, null))));
        }));
    }

    /** Runs the check with the config value changed, then puts it back. */
    static void with(ModConfigSpec.IntValue value, int changed, Runnable check) {
        // The finally block restores the value even when check fails, so other tests see the
        // configured value.
        int saved = value.get();
        try {
            value.set(changed);
            check.run();
        } finally {
            value.set(saved);
        }
    }

    @SuppressWarnings("deprecation")
    TransitNavigate ride(int seconds, List<BlockPos> rails) {
        // Any A to B edge is replaced by a RAIL edge with the given seconds and rails; the nodes
        // must already exist.
        network.removeEdge(A, B);
        network.registerEdge(A, B, TransitType.RAIL, seconds, rails);
        TransitNavigate nav = walk(citizen(2955));
        // Returns once the citizen is riding, and fails if that takes over 100 ticks.
        tickUntil(() -> nav.getTransitState() == TransitState.IN_TRANSIT, 100);
        return nav;
    }

    /** Ticks until the ride ends; the last word of the reason the colony was told. */
    String stall(TransitNavigate nav) {
        // The ride has ended when the state is back to NOT_STARTED; A is then failed.
        tickUntil(() -> nav.getTransitState() == TransitState.NOT_STARTED, 300);
        assertTrue(nav.isNodeFailed(A, level.getGameTime()));
        // For a message ending "reason.no_movement" this gives "no_movement".
        return lastMessage().substring(lastMessage().lastIndexOf('.') + 1);
    }

    @Test
    void civiliansBoardContraptionsSitHigherAndStandStillWhilePaused() {
        // An anonymous contraption entity whose initializer sets an empty Contraption; the crate
        // is a plain entity.
        AbstractContraptionEntity cart = spawn(new AbstractContraptionEntity(new EntityType<>(null, 1F, 1F), level) {
            {
                contraption = new Contraption();
            }
        }, 3000);
        Entity crate = spawn(new Entity(new EntityType<>(null, 1F, 1F), level), 3002);
        EntityCitizen citizen = citizen(2990);
        Mob raider = raider(2998);

        // A citizen refuses to ride an ordinary entity but rides a contraption.
        assertFalse(citizen.startRiding(crate, false));
        assertTrue(citizen.startRiding(cart, false));
        assertTrue(raider.startRiding(cart, false));
        cart.positionRider(citizen);
        cart.positionRider(raider);
        // A seated citizen is 0.6 higher than the raider on the same cart.
        assertEquals(0.6, citizen.position().y - raider.position().y, 1e-9);
        // Dismounted before walking, so the navigation runs on foot.
        citizen.stopRiding();

        walk(citizen);
        host.tick(2);
        // Two ticks into the walk, the position is taken before pausing.
        Vec3 before = citizen.position();
        ((ITransitMoveControl) citizen.getMoveControl()).pauseMovement();
        host.tick(5);
        assertEquals(before, citizen.position());
        // While paused, the citizen does not move and its speed is 0.
        assertEquals(0F, citizen.getSpeed());
        ((ITransitMoveControl) citizen.getMoveControl()).resumeMovement();
        host.tick(1);
        // One tick after resuming, it moves east again, toward DEST.
        assertTrue(citizen.position().x > before.x);
    }

    /**
     * Position recorded for cleanUp; UPDATE_ALL notifies neighbours and clients.
     */
    void set(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        blocks.add(pos);
    }

    /** A transit node placed (as a player places it) in the floor at pos. */
    TransitNodeBlockEntity node(BlockPos pos, TransitNodeTarget target) {
        // The node block is set, then setPlacedBy runs with no placer, as a placement would,
        // before the target is put on its block entity.
        Block block = MineColoniesTransitNetworks.TRANSIT_NODE.get();
        set(pos, block);
        block.setPlacedBy(level, pos, level.getBlockState(pos), null, new ItemStack(block));
        TransitNodeBlockEntity node = (TransitNodeBlockEntity) level.getBlockEntity(pos);
        node.setTarget(target);
        return node;
    }

    /**
     * Nodes A and B, each with its target one block up and south, and an edge from A to B. Contraption edges (unlike rail
     * ones) outlast the graph maintenance that runs every 500 ticks.
     */
    TransitNodeBlockEntity aToB(boolean rail, List<BlockPos> rails) {
        // For A at (2960, 63, 0) the offset (0, 1, 1) is (2960, 64, 1), on the floor one block
        // south.
        BlockPos up = new BlockPos(0, 1, 1);
        TransitNodeBlockEntity a = node(A, rail ? new RailTarget(up) : new ContraptionTarget(TransitSide.BOTH, up));
        // The edge from A to B costs 2 and carries the given rails, which callers pass as null
        // when no rails are listed.
        network.registerEdge(a, node(B, rail ? new RailTarget(up) : new ContraptionTarget(TransitSide.BOTH, up)),
                rail ? TransitType.RAIL : TransitType.CONTRAPTION_TARGET, 2, rails);
        return a;
    }

    <T extends Entity> T spawn(T entity, int x) {
        // Centred on block x at z 0, on top of the floor at y 64.
        entity.setPos(x + .5, 64, .5);
        level.addFreshEntity(entity);
        entities.add(entity);
        return entity;
    }

    EntityCitizen citizen(int x) {
        EntityCitizen citizen = (EntityCitizen) ModEntities.CITIZEN.create(level);
        // Ids count up with the entities spawned, so each citizen in a test gets its own.
        citizen.setCitizenData(new CitizenData(entities.size() + 1, colony));
        citizen.getCitizenData().setVisibleStatus(WORKING);
        return spawn(citizen, x);
    }

    /** A MineColonies mob that is not a citizen (as a raider), with MineColonies' navigator. */
    Mob raider(int x) {
        // An anonymous mob that builds MineColonies' navigator, so it plans paths the same way as
        // citizens without being one.
        return spawn(new AbstractFastMinecoloniesEntity(new EntityType<>(null, 0.6F, 1.8F), level) {
            @Override
            protected PathNavigation createNavigation(Level level) {
                return new MinecoloniesAdvancedPathNavigate(this, level);
            }
        }, x);
    }

    /** Asks the mob to walk to DEST (as its AI does), waits for the background path job; the navigator takes the path up. */
    <N extends MinecoloniesAdvancedPathNavigate> N walk(Mob mob) {
        @SuppressWarnings("unchecked")
        N nav = (N) mob.getNavigation();
        // The target is DEST's block centre, and moveTo must accept it.
        assertTrue(nav.moveTo(DEST.getX() + .5, DEST.getY(), DEST.getZ() + .5, 1.0));
        PathResult<?> result = nav.getPathResult();
        // The path job runs off the game thread; the loop spins for up to 10 seconds of wall time.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!result.isDone()) {
            assertTrue(System.nanoTime() < end, "path job did not finish");
            Thread.onSpinWait();
        }
        // One tick for the navigator to take the finished path up.
        host.tick(1);
        // Every walk must end at DEST.
        assertEquals(DEST, nav.getPath().getEndNode().asBlockPos());
        return nav;
    }

    /** The path's points from the next one on: "x,z", with the transit side or "rail" added where there is one. */
    static List<String> points(PathNavigation nav) {
        List<String> out = new ArrayList<>();
        // Starts at the next node index, so points already passed are left out.
        for (int i = nav.getPath().getNextNodeIndex(); i < nav.getPath().getNodeCount(); i++) {
            PathPointExtended p = (PathPointExtended) nav.getPath().getNode(i);
            TransitNodeData data = TransitNodeData.getIfPresent(p);
            // A transit side, when the point has one, wins over the rail tag.
            out.add(p.x + "," + p.z + (data != null && data.getUsedSide() != null ? " " + data.getUsedSide().name() : p.onRails ? " rail" : ""));
        }
        return out;
    }

    static List<String> transitPoints(PathNavigation nav) {
        return points(nav).stream().filter(p -> p.contains(" ")).toList();
    }

    /**
     * Returns how many ticks passed before cond held, so a caller can check a duration; fails if
     * cond does not hold within max.
     */
    int tickUntil(BooleanSupplier cond, int max) {
        for (int i = 0; i < max; i++) {
            if (cond.getAsBoolean()) {
                return i;
            }
            host.tick(1);
        }
        assertTrue(cond.getAsBoolean(), "not reached within " + max + " ticks");
        return max;
    }

    String lastMessage() {
        // What the colony is told arrives as system messages to the server player, and the last
        // one is read.
        List<Component> messages = host.serverPlayer().systemMessages;
        return messages.get(messages.size() - 1).getString();
    }
}
