/*
 * Builds small transit layouts in the shared test game's overworld (rails, Create chain conveyors
 * and train stations with transit nodes beside them) and checks what the network's maintenance
 * makes of them. Helpers record every block position, colony and track graph they create, and
 * cleanUp undoes them after each test. That way each test starts clean even though the game and
 * colony ids 4 and 40 are shared. maintain ticks the game until a condition holds, since edges
 * only appear once a maintenance run finishes.
 */
package dev.normebex.transitnetworks;

import static dev.normebex.transitnetworks.transit.TransitType.*;
import static net.minecraft.world.level.block.state.properties.RailShape.*;
import static org.junit.jupiter.api.Assertions.*;

import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.Create;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.data.TransitNetworkSavedData;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitNetwork.TransitEdge;
import dev.normebex.transitnetworks.transit.TransitSide;
import dev.normebex.transitnetworks.transit.TransitType;
import dev.normebex.transitnetworks.transit.handler.BaseTransitHandler.RidingColonist;
import dev.normebex.transitnetworks.transit.handler.ChainTransitHandler;
import dev.normebex.transitnetworks.transit.handler.ChainTransitHandler.ChainRidingColonist;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler.ContraptionBoardingMode;
import dev.normebex.transitnetworks.transit.handler.RailTransitHandler;
import dev.normebex.transitnetworks.transit.handler.TrainTransitHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.neoforged.fml.loading.GameHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The transit graph: maintenance links, the info command, saving across a restart, server stop (colonies 4, 40). */
class TransitGraphTest {
    /**
     * Targets are built from a position relative to the node, because node() passes
     * target.subtract(pos).
     */
    private static final Function<BlockPos, TransitNodeTarget> ON_RAIL = TransitNodeTarget.RailTarget::new;
    /**
     * Every position set() touched; cleanUp turns them back to air in reverse order, so nodes go
     * before the rails, conveyors and stations placed ahead of them.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    /**
     * Colonies made by colony(); cleanUp removes each from the manager, drops its network and
     * clears its saved network tag.
     */
    private final List<Colony> colonies = new ArrayList<>();
    /**
     * Ids of the Create track graphs made by graph(), removed from Create's track networks after
     * each test.
     */
    private final List<UUID> graphs = new ArrayList<>();

    /**
     * Fetched anew on every call, because after a restart the overworld is a new ServerLevel and
     * the helpers must act on that one.
     */
    private static ServerLevel level() {
        return TestGame.get().overworld();
    }

    private Colony colony(int id, String name, int x) {
        // Centred at (x, 64, 0) and registered with the colony manager, so the transitinfo command
        // and TransitNetwork.getOrCreate can find it.
        Colony colony = new Colony(id, name, level(), new BlockPos(x, 64, 0), 64);
        ColonyManager.INSTANCE.addColony(colony);
        colonies.add(colony);
        return colony;
    }

    private void set(BlockPos pos, BlockState state) {
        level().setBlock(pos, state, 3);
        placed.add(pos);
    }

    private void rail(int x, int y, int z, RailShape shape) {
        set(new BlockPos(x, y, z), Blocks.RAIL.defaultBlockState().setValue(BaseRailBlock.SHAPE, shape));
    }

    /** A node set into the level (its block entity joins the level) and given a target: the block at target. */
    private BlockPos node(int x, int y, int z, BlockPos target, Function<BlockPos, TransitNodeTarget> kind) {
        BlockPos pos = new BlockPos(x, y, z);
        set(pos, MineColoniesTransitNetworks.TRANSIT_NODE.get().defaultBlockState());
        ((TransitNodeBlockEntity) level().getBlockEntity(pos)).setTarget(kind.apply(target.subtract(pos)));
        return pos;
    }

    private BlockPos conveyor(int x, int z, float speed, BlockPos... connections) {
        BlockPos pos = new BlockPos(x, 70, z);
        set(pos, AllBlocks.CHAIN_CONVEYOR.get().defaultBlockState());
        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) level().getBlockEntity(pos);
        conveyor.setSpeed(speed);
        // Connections are offsets to the other conveyors: (30, 0, 0) from (2010, 70, 5) reaches
        // (2040, 70, 5).
        conveyor.connections.addAll(List.of(connections));
        return pos;
    }

    private BlockPos station(int x, int z, TrackGraph graph) {
        BlockPos pos = new BlockPos(x, 64, z);
        set(pos, AllBlocks.TRACK_STATION.get().defaultBlockState());
        // The block entity gets a fresh GlobalStation, which is added to the graph as a station
        // point; stations added to one graph are on one track.
        GlobalStation station = ((StationBlockEntity) level().getBlockEntity(pos)).station = new GlobalStation();
        graph.addPoint(EdgePointType.STATION, station);
        return pos;
    }

    private TrackGraph graph() {
        UUID id = UUID.randomUUID();
        graphs.add(id);
        return Create.RAILWAYS.trackNetworks.computeIfAbsent(id, i -> new TrackGraph());
    }

    /**
     * Ticks, at most {@code ticks}, until a maintenance run (every 500 ticks, off-thread, then on the server) has given
     * {@code done}, which it returns; the off-thread part gets 1 ms a tick, so a run shows a few ticks after its mark.
     */
    private static boolean maintain(int ticks, BooleanSupplier done) throws InterruptedException {
        // Stops early once done holds; the 1 ms sleep each tick gives the off-thread part of a run
        // time to finish.
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            TestGame.get().tick(1);
            Thread.sleep(1);
        }
        // Checked again after the loop, so a run that lands on the last tick still counts; false
        // means the ticks ran out.
        return done.getAsBoolean();
    }

    private static Map<BlockPos, Integer> costs(TransitNetwork network, BlockPos from, TransitType type) {
        // Collectors.toMap throws on a repeated key, so two edges of one type to the same node
        // fail the test instead of being merged.
        return network.getOutgoingEdges(from).stream().filter(e -> e.transitType() == type)
                .collect(Collectors.toMap(TransitEdge::to, TransitEdge::travelCost));
    }

    private static int netId(TransitNetwork network, BlockPos node) {
        // The tests compare these ids to see which nodes maintenance put in one linked group; a
        // linked node's id is positive.
        return network.getNodeInfo(node).getTransitNetId();
    }

    @AfterEach
    void cleanUp() {
        for (int i = placed.size() - 1; i >= 0; i--) {
            level().setBlock(placed.get(i), Blocks.AIR.defaultBlockState(), 3);
        }
        graphs.forEach(Create.RAILWAYS.trackNetworks::remove);
        for (Colony colony : colonies) {
            ColonyManager.INSTANCE.removeColony(colony);
            TransitNetwork.removeNetwork(colony);
            // Clearing the saved tag stops a later test that reuses colony 4 or 40, or a restart,
            // from loading this test's network.
            TransitNetworkSavedData.getOrCreate(level()).setNetworkTag(colony.getID(), null);
        }
    }

    @Test
    void maintenanceLinksNodesOnRailsChainsAndStationsAndDropsGoneNodes() throws Exception {
        TransitNetwork network = TransitNetwork.getOrCreate(colony(4, "Transit Graph", 2000));
        // One track: flat east, up a slope, flat, a curve from west to south, south: 20 rails from end to end.
        for (int x = 1970; x < 1980; x++) rail(x, 64, -10, EAST_WEST);
        rail(1980, 64, -10, ASCENDING_EAST);
        for (int x = 1981; x < 1985; x++) rail(x, 65, -10, EAST_WEST);
        rail(1985, 65, -10, SOUTH_WEST);
        // 21 rails in all (10 + 1 + 4 + 1 + 5), so the path from one end to the other is 20 steps.
        for (int z = -9; z <= -5; z++) rail(1985, 65, z, NORTH_SOUTH);
        // Another track, broken by a gap.
        for (int x : new int[] {1970, 1971, 1972, 1974, 1975}) rail(x, 64, 20, EAST_WEST);
        BlockPos railA = new BlockPos(1970, 64, -10), railB = new BlockPos(1985, 65, -5);
        BlockPos a = node(1970, 64, -11, railA, ON_RAIL);
        // sameRail targets railA just as a does; the test expects no edge between two nodes on one
        // rail.
        BlockPos sameRail = node(1969, 64, -10, railA, ON_RAIL);
        BlockPos b = node(1986, 65, -5, railB, ON_RAIL);
        // c and d sit on either side of the gap at x 1973, so no rail path links them yet.
        BlockPos c = node(1970, 64, 21, new BlockPos(1970, 64, 20), ON_RAIL);
        BlockPos d = node(1975, 64, 21, new BlockPos(1975, 64, 20), ON_RAIL);
        // Chains: c1 - c2 - c3 (standing still); c4 and c5 joined to none.
        BlockPos c1 = conveyor(2010, 5, 64, new BlockPos(30, 0, 0));
        BlockPos c2 = conveyor(2040, 5, 64, new BlockPos(-30, 0, 0), new BlockPos(0, 0, 20));
        BlockPos c3 = conveyor(2040, 25, 0, new BlockPos(0, 0, -20));
        BlockPos c4 = conveyor(2060, -20, 64), c5 = conveyor(2062, -20, 64);
        Function<BlockPos, TransitNodeTarget> loopPort = rel -> new TransitNodeTarget.ChainConveyorTarget(rel, 0, null);
        BlockPos n1 = node(2010, 71, 5, c1, loopPort), n2 = node(2040, 71, 5, c2, loopPort);
        BlockPos n3 = node(2040, 71, 25, c3, loopPort), n4 = node(2060, 71, -20, c4, loopPort);
        // c4 and c5 have no connections, so any link between n4 and n5 can only come from the port
        // patterns below.
        BlockPos n5 = node(2062, 71, -20, c5, loopPort);
        // Ports with address patterns on c5 (matching n4's address) and on c4 (not matching n5's).
        String overworld = "transitnode:minecraft:overworld:";
        ((ChainConveyorBlockEntity) level().getBlockEntity(c5)).routingTable.receivePortInfo(overworld + "*, 71, -20", BlockPos.ZERO);
        ((ChainConveyorBlockEntity) level().getBlockEntity(c4)).routingTable.receivePortInfo(overworld + "2062, *, -21", BlockPos.ZERO);
        // Stations: two on one track graph, two (5 blocks apart) on another.
        TrackGraph graph = graph(), other = graph();
        // Each station node stands one block east of its station block, which is its target.
        BlockPos t1 = node(2001, 64, 40, station(2000, 40, graph), TransitNodeTarget.TrainTarget::new);
        BlockPos t2 = node(2001, 64, -45, station(2000, -45, graph), TransitNodeTarget.TrainTarget::new);
        BlockPos t3 = node(1981, 64, 40, station(1980, 40, other), TransitNodeTarget.TrainTarget::new);
        BlockPos t4 = node(1981, 64, 45, station(1980, 45, other), TransitNodeTarget.TrainTarget::new);
        // A node whose block is gone, still linked to a.
        BlockPos gone = new BlockPos(1990, 64, 30);
        // Built by hand and never placed, so there is no node block at gone; it is still
        // registered and linked to a with cost 7.
        var ghost = new TransitNodeBlockEntity(gone, MineColoniesTransitNetworks.TRANSIT_NODE.get().defaultBlockState());
        ghost.setLevel(level());
        network.registerNode(gone, ghost);
        network.registerBidirectionalEdge(gone, a, CONTRAPTION_TARGET, 7);

        // 1000 ticks covers two 500-tick runs; this waits until the ghost is gone and rail, chain
        // and train edges all exist.
        assertTrue(maintain(1000, () -> network.getNodeInfo(gone) == null && !costs(network, a, RAIL).isEmpty()
                && costs(network, n1, CHAIN_CONVEYOR).size() == 2 && !costs(network, t1, TRAIN).isEmpty()));

        // Rails: round(0.1 s * 20 blocks) both ways along the rail path; none to the node on the same rail.
        assertEquals(1, network.getOutgoingEdges(a).size());
        assertEquals(Map.of(b, 2), costs(network, a, RAIL));
        List<BlockPos> path = network.getOutgoingEdges(a).get(0).path();
        // The path holds all 21 rails, with railA first and railB at index 20.
        assertEquals(List.of(21, railA, railB), List.of(path.size(), path.get(0), path.get(20)));
        assertEquals(Map.of(b, 2), costs(network, sameRail, RAIL));
        assertEquals(Map.of(a, 2, sameRail, 2), costs(network, b, RAIL));
        assertEquals(List.of(), network.getOutgoingEdges(c));
        assertEquals(List.of(), network.getOutgoingEdges(d));
        // a, b and sameRail share one id, and the next line shows that b's block entity has the
        // same id written into its transitNetId.
        assertEquals(List.of(netId(network, a), netId(network, a)), List.of(netId(network, b), netId(network, sameRail)));
        assertEquals(netId(network, a), ((TransitNodeBlockEntity) level().getBlockEntity(b)).transitNetId);
        // c and d are not linked yet, so a, c and d hold three different positive ids.
        assertEquals(3, List.of(netId(network, a), netId(network, c), netId(network, d)).stream().filter(i -> i > 0).distinct().count());
        // Chains at 64 rpm (3.56 blocks/s) over the straight distance: 30 blocks 9 s, 36.1 blocks 11 s, 20 blocks 6 s.
        assertEquals(Map.of(n2, 9, n3, 11), costs(network, n1, CHAIN_CONVEYOR));
        assertEquals(Map.of(n1, 9, n3, 6), costs(network, n2, CHAIN_CONVEYOR));
        assertEquals(List.of(), network.getOutgoingEdges(n3));
        assertEquals(List.of(), network.getOutgoingEdges(n4));
        // n5 reaches n4 through the pattern, 2 blocks away: ceil(0.56 s), raised to 2.
        assertEquals(Map.of(n4, 2), costs(network, n5, CHAIN_CONVEYOR));
        // Stations 85 blocks apart on one graph: ceil(8.5) both ways; 5 apart on the other: raised to 2.
        assertEquals(Map.of(t2, 9), costs(network, t1, TRAIN));
        assertEquals(Map.of(t1, 9), costs(network, t2, TRAIN));
        assertEquals(Map.of(t4, 2), costs(network, t3, TRAIN));

        // The gap closed: the next run links c and d.
        rail(1973, 64, 20, EAST_WEST);
        assertTrue(maintain(600, () -> !network.getOutgoingEdges(c).isEmpty()));
        // A rail and node added right after that run: not linked 10 ticks before the next 500-tick mark, linked 10 after.
        rail(1976, 64, 20, EAST_WEST);
        BlockPos e = node(1976, 64, 21, new BlockPos(1976, 64, 20), ON_RAIL);
        assertFalse(maintain(490, () -> costs(network, c, RAIL).size() == 2));
        assertTrue(maintain(20, () -> costs(network, c, RAIL).size() == 2));
        // Along the rails, c → d is 5 steps and c → e is 6; both come to a cost of 1.
        assertEquals(Map.of(d, 1, e, 1), costs(network, c, RAIL));
    }

    @Test
    void transitInfoListsTheNetworkAndRefusesWhatItShould() throws Exception {
        TransitNetwork network = TransitNetwork.getOrCreate(colony(4, "Transit Graph", 2000));
        // Colony 40 exists but never gets a network, for the refusal checked below.
        colony(40, "Second", 2300);
        // 16 rails give 15 steps from x to y, and 0.1 s × 15 = 1.5, which the listing shows as
        // 2.00s.
        for (int x = 2010; x <= 2025; x++) rail(x, 64, 50, EAST_WEST);
        BlockPos x = node(2010, 64, 51, new BlockPos(2010, 64, 50), ON_RAIL);
        BlockPos y = node(2025, 64, 51, new BlockPos(2025, 64, 50), ON_RAIL);
        node(2030, 64, 51, new BlockPos(2030, 64, 50), pos -> null); // placed, not configured yet
        assertTrue(maintain(1000, () -> !network.getOutgoingEdges(x).isEmpty()));
        int id = netId(network, x);

        List<String> listing = TestGame.get().runCommand("/mc colony transitinfo 4");
        assertEquals(List.of("=== Transit Network Info for Colony: Transit Graph (ID: 4) ===", "Total Transit Nodes: 3",
                "\nTransit Nodes:"), listing.subList(0, 3));
        // Per node (in any order): its line, then a line per edge.
        Set<String> nodes = Set.of(String.join("/", listing.subList(3, listing.size())).split("/(?=  \\()"));
        assertEquals(Set.of("  (2010,64,51) | Rail | Edges: 1 | " + id + "/    \u2192 (2025,64,51) | 2.00s | Rail",
                "  (2025,64,51) | Rail | Edges: 1 | " + id + "/    \u2192 (2010,64,51) | 2.00s | Rail",
                "  (2030,64,51) | Unknown | Edges: 0"), nodes);

        assertEquals(List.of("Colony not found!"), TestGame.get().runCommand("mc colony transitinfo 4444"));
        assertEquals(List.of("No transit network found for colony: Second (ID: 40)"), TestGame.get().runCommand("mc colony transitinfo 40"));
        // A player below permission 4 may only look when the server config allows it.
        CommandSourceStack player = new CommandSourceStack(TestGame.get().serverPlayer(), level(), 0);
        assertEquals(List.of("com.minecolonies.command.notenabledinconfig"), TestGame.get().runCommand(player, "mc colony transitinfo 4"));
        MineColonies.getConfig().getServer().canPlayerUseShowColonyInfoCommand.set(true);
        try {
            player = new CommandSourceStack(TestGame.get().serverPlayer(), level(), 0);
            assertEquals(listing, TestGame.get().runCommand(player, "mc colony transitinfo 4"));
        } finally {
            // Reset in finally so the option is off again for the other tests that share this
            // server config.
            MineColonies.getConfig().getServer().canPlayerUseShowColonyInfoCommand.set(false);
        }
    }

    @Test
    void aNetworkComesBackAfterTheServerStopsAndStartsAgain() throws Exception {
        Colony colony = colony(40, "Second", 2300);
        TransitNetwork before = TransitNetwork.getOrCreate(colony);
        for (int x = 2300; x <= 2305; x++) rail(x, 64, 1, EAST_WEST);
        BlockPos p = node(2300, 64, 0, new BlockPos(2300, 64, 1), ON_RAIL);
        BlockPos q = node(2305, 64, 0, new BlockPos(2305, 64, 1), ON_RAIL);
        TransitNodeBlockEntity depot = (TransitNodeBlockEntity) level().getBlockEntity(p);
        // Keeps the node's frequencies and sets only its name and the TELEPORT mode.
        depot.setConfiguration(depot.getArrivalFrequencies(), depot.getBoardingFrequencies(), "Depot", ContraptionBoardingMode.TELEPORT);
        // A hand-made one-way edge p → q; after the restart it is the only edge p has until
        // maintenance runs.
        before.registerEdge(depot, (TransitNodeBlockEntity) level().getBlockEntity(q), CONTRAPTION_TARGET, 12);
        // A side only the node's own data holds (the network's copy stays BOTH).
        depot.side = TransitSide.BOARDING;
        // A contraption node linked to the depot; nodes on two chain conveyors 20 blocks apart and at two stations 60
        // blocks apart on one track.
        BlockPos r = node(2302, 64, -3, new BlockPos(2302, 64, -4), rel -> new TransitNodeTarget.ContraptionTarget(TransitSide.BOTH, rel));
        TransitNodeBlockEntity dock = (TransitNodeBlockEntity) level().getBlockEntity(r);
        dock.setConfiguration(dock.getArrivalFrequencies(), dock.getBoardingFrequencies(), "Dock", ContraptionBoardingMode.REQUIRE_SEAT);
        // The dock's one edge leads to the depot with cost 7, which its screen shows later.
        before.registerEdge(dock, depot, CONTRAPTION_TARGET, 7);
        Function<BlockPos, TransitNodeTarget> loopPort = rel -> new TransitNodeTarget.ChainConveyorTarget(rel, 0, null);
        // Conveyors 20 blocks apart at 64 rpm give 6 s; stations 60 blocks apart give 6 as well,
        // as chainAndTrain expects.
        BlockPos n1 = node(2310, 71, 10, conveyor(2310, 10, 64, new BlockPos(20, 0, 0)), loopPort);
        BlockPos n2 = node(2330, 71, 10, conveyor(2330, 10, 64, new BlockPos(-20, 0, 0)), loopPort);
        TrackGraph graph = graph();
        BlockPos t1 = node(2321, 64, 30, station(2320, 30, graph), TransitNodeTarget.TrainTarget::new);
        BlockPos t2 = node(2321, 64, -30, station(2320, -30, graph), TransitNodeTarget.TrainTarget::new);
        assertTrue(maintain(1000, () -> !costs(before, p, RAIL).isEmpty()));
        assertEquals(TransitSide.BOTH, before.getNodeInfo(p).getSide());
        List<Map<BlockPos, Integer>> chainAndTrain = List.of(Map.of(n2, 6), Map.of(t2, 6));
        assertEquals(chainAndTrain, List.of(costs(before, n1, CHAIN_CONVEYOR), costs(before, t1, TRAIN)));

        // The save holds the network's saved data and the chunks: the blocks, the node block entities' data.
        colony.getPermissions().setOwner(TestGame.get().serverPlayer());
        // The empty callback adds nothing, so what the test sees afterwards comes from the save.
        TestGame.get().restart(level -> { });

        TransitNetwork after = TransitNetwork.get(colony);
        assertNotSame(before, after);
        TransitNetwork.TransitNodeInfo info = after.getNodeInfo(p);
        // The side comes back as BOARDING, the value the block entity held, not the network's old
        // BOTH. The target (0, 0, 1) is p's rail at (2300, 64, 1).
        assertEquals(List.of("Depot", RAIL, new BlockPos(0, 0, 1), TransitSide.BOARDING, ContraptionBoardingMode.TELEPORT),
                List.of(info.getName(), info.getType(), info.getTarget().relativePos, info.getSide(), info.getBoardingMode()));
        // Only the hand-made edge comes back, with q's short string as its id; the rail edge is
        // not restored and returns with the next maintenance run at cost 1.
        assertEquals(List.of(new TransitEdge(q.toShortString(), p, q, CONTRAPTION_TARGET, 12)), after.getOutgoingEdges(p));
        assertEquals(List.of(), after.getOutgoingEdges(q));
        assertTrue(maintain(1000, () -> !costs(after, q, RAIL).isEmpty()));
        assertEquals(Map.of(q, 1), costs(after, p, RAIL));
        // Create kept its chain connections and speed and its station, so the next maintenance keeps those edges.
        assertEquals(chainAndTrain, List.of(costs(after, n1, CHAIN_CONVEYOR), costs(after, t1, TRAIN)));

        // The client got the save's blocks when it joined: the dock's screen opens with its name, mode and edge. The
        // colony's owner joins again as the same player, so its new name for the dock is taken.
        GameHost host = TestGame.get();
        // With an empty hand, standing beside the dock and looking at its top face, the player
        // uses it, and the screen opens a tick later.
        host.hold(ItemStack.EMPTY);
        host.moveTo(2302.5, 65, -1.5, false);
        host.lookAt(r, Direction.UP);
        host.use();
        host.tick(1);
        Screen screen = host.minecraft().screen;
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        // When one text is drawn more than once, the first draw is kept.
        Map<String, GuiGraphics.Drawn> shown = graphics.drawn.stream().collect(Collectors.toMap(GuiGraphics.Drawn::what, d -> d, (a, b) -> a));
        // The icons.png region at (16, 0) is GuiTextures.I_REQUIRE_SEAT, matching the dock's
        // boarding mode; "Depot" and "7" are its edge's target name and cost.
        assertTrue(shown.keySet().containsAll(List.of("Dock", "minecoloniestransitnetworks:textures/gui/icons.png 16 0", "Depot", "7")),
                shown.keySet().toString());
        // confirm is the Create icon the screen draws from sheet position (0, 16); clicking it
        // submits the new name.
        GuiGraphics.Drawn name = shown.get("Dock"), confirm = shown.get("create:textures/gui/icons.png 0 16");
        screen.mouseClicked(name.x() + 1, name.y() + 1, 0);
        for (int i = 0; i < 4; i++) screen.keyPressed(259, 0, 0); // backspace
        "Beacon".chars().forEach(c -> screen.charTyped((char) c, 0));
        screen.mouseClicked(confirm.x() + 1, confirm.y() + 1, 0);
        // One tick lets the change reach the server before both copies of the name are checked.
        host.tick(1);
        assertEquals(List.of("Beacon", "Beacon"), List.of(((TransitNodeBlockEntity) level().getBlockEntity(r)).getNodeName(),
                after.getNodeInfo(r).getName()));
    }

    @Test
    void nodesLeftWithoutEdgesAreNotRoutedFrom() throws Exception {
        TransitNetwork network = TransitNetwork.getOrCreate(colony(40, "Second", 2300));
        for (int x = 2300; x <= 2305; x++) rail(x, 64, 1, EAST_WEST);
        BlockPos p = node(2300, 64, 0, new BlockPos(2300, 64, 1), ON_RAIL);
        node(2305, 64, 0, new BlockPos(2305, 64, 1), ON_RAIL);
        Function<BlockPos, TransitNodeTarget> loopPort = rel -> new TransitNodeTarget.ChainConveyorTarget(rel, 0, null);
        BlockPos c2 = conveyor(2330, 10, 64, new BlockPos(-20, 0, 0));
        BlockPos n1 = node(2310, 71, 10, conveyor(2310, 10, 64, new BlockPos(20, 0, 0)), loopPort);
        node(2330, 71, 10, c2, loopPort);
        TrackGraph graph = graph();
        BlockPos s2 = station(2320, -30, graph);
        BlockPos t1 = node(2321, 64, 30, station(2320, 30, graph), TransitNodeTarget.TrainTarget::new);
        node(2321, 64, -30, s2, TransitNodeTarget.TrainTarget::new);
        // x's only edge, made by hand, leads to y.
        Function<BlockPos, TransitNodeTarget> stop = rel -> new TransitNodeTarget.ContraptionTarget(TransitSide.BOTH, rel);
        BlockPos x = node(2302, 64, -3, new BlockPos(2302, 64, -4), stop), y = node(2304, 64, -3, new BlockPos(2304, 64, -4), stop);
        network.registerEdge((TransitNodeBlockEntity) level().getBlockEntity(x), (TransitNodeBlockEntity) level().getBlockEntity(y), CONTRAPTION_TARGET, 3);
        // Waits until rail, chain and train edges exist, so the later check sees them removed
        // rather than never made.
        assertTrue(maintain(1000, () -> !costs(network, p, RAIL).isEmpty() && !costs(network, n1, CHAIN_CONVEYOR).isEmpty()
                && !costs(network, t1, TRAIN).isEmpty()));

        // y taken away leaves x no edge to leave by: x is no longer the nearest node to itself.
        level().setBlock(y, Blocks.AIR.defaultBlockState(), 3);
        // Checked with no maintenance run in between: removing y's block is enough for
        // findNearestNode to pass over x.
        assertNotEquals(x, network.findNearestNode(x));
        // The last rail, a conveyor and a station are broken: the next run takes their edges away, and no node is left
        // with an edge to route from.
        for (BlockPos gone : List.of(new BlockPos(2305, 64, 1), c2, s2)) level().setBlock(gone, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(maintain(600, () -> network.getOutgoingEdges(p).isEmpty() && network.getOutgoingEdges(n1).isEmpty()
                && network.getOutgoingEdges(t1).isEmpty()));
        // With no node holding an edge, the search returns null rather than an edgeless node.
        assertNull(network.findNearestNode(p));
    }

    @Test
    void stoppingTheServerUnboardsEveryRiderAndClearsTheNetworks() {
        TransitNetwork before = TransitNetwork.getOrCreate(colony(40, "Second", 2300));
        // Kept because restart replaces the level, and the riding maps are looked up per level, so
        // they must come from this one.
        ServerLevel oldLevel = level();
        // Order matters: rider i goes into handlers.get(i), so rail, train, chain and contraption
        // each get one rider.
        List<Map<UUID, ? extends RidingColonist>> handlers = List.of(RailTransitHandler.RIDING_COLONISTS.get(oldLevel),
                TrainTransitHandler.RIDING_COLONISTS.get(oldLevel), ChainTransitHandler.RIDING_COLONISTS.get(oldLevel),
                ContraptionTransitHandler.RIDING_COLONISTS.get(oldLevel));
        List<Mob> riders = new ArrayList<>();
        List<BlockPos> destinations = List.of(new BlockPos(2310, 64, 0), new BlockPos(2320, 64, 5), new BlockPos(2290, 70, -5),
                new BlockPos(2300, 66, 9));
        for (BlockPos destination : destinations) {
            Mob citizen = ModEntities.CITIZEN.create(oldLevel);
            citizen.setPos(2300.5, 80, 20.5);
            oldLevel.addFreshEntity(citizen);
            // Each rider gets a path of its own, to (2300, 64, 30), so the test can check that
            // stopping clears it.
            citizen.getNavigation().moveTo(new Path(List.of(new Node(2300, 64, 30)), new BlockPos(2300, 64, 30), true), 1);
            @SuppressWarnings("unchecked")
            Map<UUID, RidingColonist> riding = (Map<UUID, RidingColonist>) handlers.get(riders.size());
            // Index 2 is the chain handler's map, which holds ChainRidingColonist entries.
            riding.put(citizen.getUUID(), riders.size() == 2
                    ? new ChainRidingColonist(citizen.getUUID(), destination, 0, 2, null, "", destination, destination.below())
                    : new RidingColonist(citizen.getUUID(), destination, destination.below()));
            riders.add(citizen);
        }

        TestGame.get().restart(level -> { });

        for (int i = 0; i < riders.size(); i++) {
            // Each rider ends at the centre of the block above its destination: (2310, 64, 0)
            // gives (2310.5, 65.5, 0.5).
            assertEquals(destinations.get(i).above().getCenter(), riders.get(i).position());
            assertNull(riders.get(i).getNavigation().getPath());
        }
        // The maps were emptied in place, since the list still holds the old level's maps.
        assertEquals(List.of(Map.of(), Map.of(), Map.of(), Map.of()), handlers);
        // The network made before the restart is no longer among the registered ones.
        assertTrue(TransitNetwork.getAllNetworks().stream().noneMatch(n -> n == before));
    }
}
