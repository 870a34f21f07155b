/*
 * Drives a player through placing transit nodes, choosing each node's target, editing nodes in
 * their screen and linking them with a wrench, then checks the server level, the client level,
 * colony 3's transit network and the chat messages. Tests build stone ground through set and
 * ground, which record each position in placed so cleanUp can turn it back to air. placeNode holds
 * a node item, runs a click that chooses the target, then clicks the ground so the node lands one
 * block up. Screen work goes through shown, which renders the screen and finds a drawn text or
 * icon by its string, so clickOn and the scroll calls hit wherever the screen put it. setUp
 * registers both colonies and gives only colony 3 an owner; cleanUp removes the colonies and their
 * networks, so no test sees another's nodes or edges.
 */
package dev.normebex.transitnetworks;

import static net.minecraft.core.Direction.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.client.TransitNodeEdgeCreationHandler;
import dev.normebex.transitnetworks.client.TransitNodeTargetSelectionHandler;
import dev.normebex.transitnetworks.packets.NetworkHandler;
import dev.normebex.transitnetworks.packets.TransitEdgeConfigurationPacket;
import dev.normebex.transitnetworks.packets.TransitEdgeDeletionPacket;
import dev.normebex.transitnetworks.packets.TransitNodeConfigurationPacket;
import dev.normebex.transitnetworks.packets.TransitNodePlacementPacket;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitNetwork.TransitEdge;
import dev.normebex.transitnetworks.transit.TransitSide;
import dev.normebex.transitnetworks.transit.TransitType;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler.ContraptionBoardingMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A player places transit nodes, chooses their targets, configures them in their screen and links them (colonies 3, 30). */
class TransitNodePlayerTest {
    /**
     * Chat messages are checked as raw translation keys, so each expected message is KEY plus its
     * suffix, with any arguments in brackets after it, as in edge.source_selected[997, 65, 0].
     */
    private static final String KEY = "minecoloniestransitnetworks.transit_node.";
    /**
     * Ends with a space so that icon ids built from it have the same form as CONFIRM and TRASH: a
     * texture path, a space, then two numbers, which is the string drawn icons are matched by.
     */
    private static final String ICONS = "minecoloniestransitnetworks:textures/gui/icons.png ";
    /**
     * The boarding mode button's icon while the mode is WALK; finding it locates the button, and
     * its absence shows a screen that has no boarding mode.
     */
    private static final String WALK = ICONS + "32 0";
    /**
     * CONFIRM sends the screen's changes and closes it; TRASH is the edge delete button.
     */
    private static final String CONFIRM = "create:textures/gui/icons.png 0 16";
    private static final String TRASH = "create:textures/gui/icons.png 16 16";
    /**
     * The host, its server level and its client come from TestGame.get(), which other test classes
     * also use, so everything a test changes there is undone in cleanUp.
     */
    private final GameHost host = TestGame.get();
    private final ServerLevel level = host.overworld();
    private final Minecraft mc = host.minecraft();
    /**
     * Every position set through set or placeNode, turned back to air in cleanUp whether or not a
     * block ended up there.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    /**
     * Colony 3 is built around (1000, 64, 0) and colony 30 around (1300, 64, 0); tests use x 1150
     * for a spot in neither and x 1064 for colony 3's last block.
     */
    private final List<Colony> colonies = List.of(new Colony(3, "Colony 3", level, p(1000, 64, 0), 64),
            new Colony(30, "Colony 30", level, p(1300, 64, 0), 64));

    /**
     * Runs before each test: the colonies are registered with ColonyManager, and only colony 3
     * gets an owner.
     */
    @BeforeEach
    void setUp() {
        colonies.forEach(ColonyManager.INSTANCE::addColony);
        // The player owns colony 3; colony 30 is not the player's.
        colonies.get(0).getPermissions().setOwner(host.serverPlayer());
        // Both sides' messages are cleared so lastMessage only sees what the current test caused.
        mc.player.displayedMessages.clear();
        host.serverPlayer().displayedMessages.clear();
        // Stands the player by colony 3's centre, just south of the z -1..1 ground strips that the
        // tests click on.
        host.moveTo(1000.5, 65, 2.5, false);
    }

    /**
     * Runs after each test, passed or failed, and leaves the world as setUp expects to find it.
     */
    @AfterEach
    void cleanUp() {
        // An open screen is closed first, before the blocks it shows are removed.
        if (mc.screen != null) {
            mc.screen.onClose();
        }
        placed.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        // The box covers the ground of both colonies' tests, x 900 to 1400 and z -9 to 9, so drops
        // from refused or broken nodes do not carry over to the next test.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(900, 0, -9, 1400, 99, 9)).forEach(Entity::discard);
        // The client's chosen target is static and outlives the test; if it were left set, the
        // next placeNode would start with it.
        TransitNodeTargetSelectionHandler.activeTarget = null;
        // One test makes the player build creatively; survival is restored here.
        host.serverPlayer().getAbilities().instabuild = false;
        host.hold(ItemStack.EMPTY);
        host.moveTo(0, 0, 0, false);
        host.tick(2);
        // Each colony and its transit network are removed, so nodes and edges registered in one
        // test are not seen by the next.
        colonies.forEach(c -> {
            ColonyManager.INSTANCE.removeColony(c);
            TransitNetwork.removeNetwork(c);
        });
        // Client particles and outlines are cleared because tests assert on whether they are
        // present.
        mc.level.particles.clear();
        Outliner.getInstance().getOutlines().clear();
    }

    private static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /**
     * Also records pos so cleanUp clears it; flag 3 notifies neighbours and sends the change to
     * clients.
     */
    private void set(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
        placed.add(pos);
    }

    /** Stone under x0..x1, z -1..1 (y 64), on both sides. */
    private void ground(int x0, int x1) {
        // A strip three blocks wide: nodes go on z 0, and their targets on the blocks at z -1 or z
        // 1.
        for (int x = x0; x <= x1; x++) {
            for (int z = -1; z <= 1; z++) {
                set(p(x, 64, z), Blocks.STONE.defaultBlockState());
            }
        }
        host.tick(1);
    }

    /**
     * The look is set before use, so the held item is used on exactly this block face.
     */
    private void click(BlockPos pos, Direction face) {
        host.lookAt(pos, face);
        host.use();
    }

    /** With a node in hand: chooses the target, then clicks the ground at (x, 64, 0) to place the node on it. */
    private BlockPos placeNode(Runnable chooseTarget, int x) {
        // The item must be held before chooseTarget runs, because the target is chosen with the
        // node in hand.
        host.hold(new ItemStack(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get()));
        chooseTarget.run();
        // Clicking the top face of the ground at y 64 puts the node at y 65, which is the position
        // returned.
        click(p(x, 64, 0), UP);
        // Recorded even if the placement is refused, which is harmless because cleanUp only sets
        // air.
        placed.add(p(x, 65, 0));
        // Two ticks let the placement and the server's request for the chosen target complete on
        // both sides before the caller checks.
        host.tick(2);
        return p(x, 65, 0);
    }

    /** A node on (x, 64, 0) whose target is on the ground block north of it. */
    private BlockPos placeNode(int x) {
        // For a node at (1000, 65, 0) the click goes to the top of (1000, 64, -1), so the target
        // is (1000, 65, -1), stored as the offset (0, 0, -1).
        return placeNode(() -> click(p(x, 64, -1), UP), x);
    }

    /**
     * Takes either level, so tests can read the server level and mc.level and check that both
     * agree.
     */
    private static TransitNodeBlockEntity node(Level in, BlockPos pos) {
        return (TransitNodeBlockEntity) in.getBlockEntity(pos);
    }

    /**
     * Colony 3's network in the overworld; every edge and node-info assertion in this class goes
     * through it, except the rights test, which uses colony 30's.
     */
    private static TransitNetwork network() {
        return TransitNetwork.get(3, Level.OVERWORLD);
    }

    /**
     * The first edge out of from that ends at to, or null when there is none, which is how tests
     * check a deletion.
     */
    private static TransitEdge edge(BlockPos from, BlockPos to) {
        return network().getOutgoingEdges(from).stream().filter(e -> e.to().equals(to)).findFirst().orElse(null);
    }

    /**
     * Throws when the player has no messages, and setUp clears them before each test.
     */
    private static String lastMessage(Player player) {
        return player.displayedMessages.get(player.displayedMessages.size() - 1).getString();
    }

    /** With the stack in hand, right-clicks the node; its screen opens. */
    private void openScreen(BlockPos node, ItemStack inHand) {
        // One tick so the screen is open before shown or clickOn is called.
        host.hold(inHand);
        click(node, UP);
        host.tick(1);
    }

    /** Where the screen draws the text or icon (null: not drawn). */
    private GuiGraphics.Drawn shown(String what) {
        // A fresh GuiGraphics is rendered on every call, so the result reflects the screen's
        // current state, such as a time raised by scrolling; the first drawn entry with an equal
        // string wins.
        GuiGraphics graphics = new GuiGraphics();
        mc.screen.render(graphics, 0, 0, 0);
        return graphics.drawn.stream().filter(d -> d.what().equals(what)).findFirst().orElse(null);
    }

    private void clickOn(String what) {
        // Clicks one pixel inside the drawn item's top left corner with button 0; when what is not
        // drawn, shown returns null and this call throws.
        mc.screen.mouseClicked(shown(what).x() + 1, shown(what).y() + 1, 0);
    }

    private void clickSlot(Slot slot) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.screen;
        // Slot coordinates are relative to the container's top left corner, so the screen's offset
        // is added, plus one pixel to land inside the slot.
        screen.mouseClicked(screen.getGuiLeft() + slot.x + 1, screen.getGuiTop() + slot.y + 1, 0);
    }

    @Test
    void aNodePlacedInAColonyJoinsItsNetworkAndGetsTheClientsTarget() {
        ground(998, 1002);
        BlockPos pos = placeNode(() -> click(p(999, 64, 0), UP), 1000);

        // The node at (1000, 65, 0) lies in colony 3, so it joins that colony's network.
        assertEquals(3, node(level, pos).getColonyId());
        // The server's ClientBoundRequest was answered with the chosen target, now an offset from the node.
        assertEquals(p(-1, 0, 0), network().getNodeInfo(pos).getTarget().relativePos);
        // The same offset is stored on the server's block entity and reaches the client's.
        assertEquals(p(-1, 0, 0), node(level, pos).getTarget().relativePos);
        assertEquals(p(-1, 0, 0), node(mc.level, pos).getTarget().relativePos);
    }

    @Test
    void placementsOutsideTheColonyOrOutOfRangeAreRefused() {
        // Ground around the centre for the later placement, and at x 1062..1064 by colony 3's
        // eastern edge.
        ground(998, 1002);
        ground(1062, 1064);
        set(p(1150, 64, 0), Blocks.STONE.defaultBlockState());
        host.hold(new ItemStack(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get()));
        // The refusal is in the client player's messages at once, before any tick.
        click(p(1150, 64, 0), UP);
        assertEquals(KEY + "outside_colony", lastMessage(mc.player));
        // The click on the ground chooses a target; looking at open air above it and using the
        // node again drops that choice.
        click(p(999, 64, 0), UP);
        host.lookAt(new Vec3(999.5, 70, 0.5));
        host.use();
        assertEquals(KEY + "target_cleared", lastMessage(mc.player));
        assertNull(TransitNodeTargetSelectionHandler.activeTarget);

        // The client refuses far targets when choosing them (validateDiff), so only a modified client's packet gets here.
        // A target beyond MAX_RANGE + 0.05 that reaches the server breaks the freshly placed node (dropped in survival).
        BlockPos pos = placeNode(1000);
        NetworkHandler.sendToServer(new TransitNodePlacementPacket(new TransitNodeTarget.ContraptionTarget(TransitSide.BOTH, p(6, 1, 0)), pos));
        host.tick(2);
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(KEY + "too_far", lastMessage(host.serverPlayer()));
        // In survival the broken node drops exactly one item at its position.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos)).size());

        // The clicked block is the colony's last; the node would go on its east face, outside: canPlace refuses.
        host.moveTo(1063.5, 65, 0.5, false);
        host.hold(new ItemStack(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get()));
        click(p(1063, 64, 0), UP);
        click(p(1064, 64, 0), Direction.EAST);
        host.tick(1);
        // Checked on both levels: the client shows no node there either.
        assertTrue(level.getBlockState(p(1065, 64, 0)).isAir() && mc.level.getBlockState(p(1065, 64, 0)).isAir());
        assertEquals(KEY + "outside_colony", lastMessage(host.serverPlayer()));

        // A node that gets outside anyway is broken when placed, and dropped unless its placer builds creatively.
        // canPlace stops the player's own placement there, so setPlacedBy is called directly.
        BlockPos outside = p(1150, 65, 0);
        BlockState state = MineColoniesTransitNetworks.TRANSIT_NODE.get().defaultBlockState();
        // The survival pass must drop the node item; the creative pass must drop nothing.
        for (boolean creative : new boolean[] {false, true}) {
            host.serverPlayer().getAbilities().instabuild = creative;
            level.setBlock(outside, state, 3);
            state.getBlock().setPlacedBy(level, outside, state, host.serverPlayer(), new ItemStack(state.getBlock()));
            assertTrue(level.getBlockState(outside).isAir());
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(outside));
            assertEquals(creative ? List.of() : List.of(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get()),
                    drops.stream().map(drop -> drop.getItem().getItem()).toList());
            // The drops are discarded so the creative pass counts only its own.
            drops.forEach(Entity::discard);
        }
    }

    @Test
    void aNodesTargetIsChosenBeforePlacingIt() {
        ground(995, 1004);
        // Each special block sits beside the node strip, and clicking it makes a target of its own
        // kind.
        BlockPos rail = p(996, 65, -1);
        BlockPos station = p(1004, 65, -1);
        BlockPos chain = p(998, 65, 1);
        set(rail, Blocks.RAIL.defaultBlockState());
        set(station, AllBlocks.TRACK_STATION.get().defaultBlockState());
        set(chain, AllBlocks.CHAIN_CONVEYOR.get().defaultBlockState());
        host.tick(1);

        // Each row holds the placed node, the expected target class and its offset; the station at
        // (1004, 65, -1), clicked on its west face with the node at (1003, 65, 0), gives (1, 0,
        // -1), the station itself.
        List<Object[]> expected = List.of(
                new Object[] {placeNode(() -> click(rail, UP), 996), TransitNodeTarget.RailTarget.class, p(0, 0, -1)},
                new Object[] {placeNode(() -> click(station, Direction.WEST), 1003), TransitNodeTarget.TrainTarget.class, p(1, 0, -1)},
                new Object[] {placeNode(1000), TransitNodeTarget.ContraptionTarget.class, p(0, 0, -1)},
                // Air can be replaced, so the target goes in its place.
                new Object[] {placeNode(() -> click(p(1001, 65, 1), Direction.NORTH), 1001), TransitNodeTarget.ContraptionTarget.class, p(0, 0, 1)},
                // The chain's loop, one block east of the conveyor's centre.
                new Object[] {placeNode(() -> {
                    host.lookAt(Vec3.atCenterOf(chain).add(1, 0, 0));
                    host.use();
                }, 998), TransitNodeTarget.ChainConveyorTarget.class, p(0, 0, 1)});
        for (Object[] row : expected) {
            assertInstanceOf((Class<?>) row[1], network().getNodeInfo((BlockPos) row[0]).getTarget());
            assertEquals(row[2], network().getNodeInfo((BlockPos) row[0]).getTarget().relativePos);
        }
        TransitNodeTarget.ChainConveyorTarget chainTarget = (TransitNodeTarget.ChainConveyorTarget) node(level, p(998, 65, 0)).getTarget();
        // The point one block east of the conveyor's centre is stored as chain position 90, with
        // no connection.
        assertEquals(90, chainTarget.chainPos, 1e-3);
        assertNull(chainTarget.connection);

        // With a wrench over the chain node, its target's spot is outlined and linked to the node by particles.
        host.hold(AllItems.WRENCH.asStack());
        // With the wrench held and the node looked at, one tick is enough for the outline and the
        // particles to be drawn.
        host.lookAt(p(998, 65, 0), UP);
        host.tick(1);
        AABB outline = Outliner.getInstance().getOutlines().get("TransitNodeSelected").box;
        // The outline's minimum corner must be the point the chain target was chosen at.
        assertEquals(Vec3.atCenterOf(chain).add(1, 0, 0).toString(), new Vec3(outline.minX, outline.minY, outline.minZ).toString());
        assertFalse(mc.level.particles.isEmpty());
    }

    @Test
    void aNodeIsConfiguredInItsScreen() {
        ground(999, 1004);
        BlockPos a = placeNode(1000);
        BlockPos b = placeNode(1003);
        // Edges both ways, b to a costing 4 and a to b costing 3; a's screen lists its outgoing
        // edge by b's name and its time.
        network().registerEdge(node(level, b), node(level, a), TransitType.CONTRAPTION_TARGET, 4);
        network().registerEdge(node(level, a), node(level, b), TransitType.CONTRAPTION_TARGET, 3);

        openScreen(a, new ItemStack(Items.RAIL));
        // The name field shows a's default name, its coordinates; the rest are the transit type
        // key, the boarding icon, b's name and the edge's time.
        for (String what : List.of("1000, 65, 0", "minecoloniestransitnetworks.transit_type.contraptiontarget", WALK, "1003, 65, 0", "3")) {
            assertTrue(shown(what) != null, what);
        }
        // Clicking the name field focuses it; the confirmed name is the typed text trimmed,
        // "Depot".
        clickOn("1000, 65, 0");
        "  Depot  ".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        // The boarding mode button cycles WALK, TELEPORT, REQUIRE_SEAT, WALK, TELEPORT (each click needs its icon shown).
        List.of(WALK, ICONS + "0 0", ICONS + "16 0", WALK).forEach(this::clickOn);
        // The rail is picked up from the hand and put in three frequency slots (arrival pair, first boarding one).
        List<Slot> slots = mc.player.containerMenu.slots;
        Slot hand = slots.stream().filter(slot -> slot.getItem().is(Items.RAIL)).findFirst().orElseThrow();
        List.of(hand, slots.get(36), slots.get(37), slots.get(38), hand).forEach(this::clickSlot);
        // Each scroll raises the time by one whatever its amount: "3" becomes "4", which the
        // second scroll finds and raises to 5, the cost checked at the end.
        mc.screen.mouseScrolled(shown("3").x() + 1, shown("3").y() + 1, 0, 2);
        mc.screen.mouseScrolled(shown("4").x() + 1, shown("4").y() + 1, 0, 2);
        clickOn(CONFIRM);
        host.tick(1);

        // Confirming closes the screen.
        assertNull(mc.screen);
        assertEquals("Depot", node(level, a).getNodeName());
        assertEquals("Depot", node(mc.level, a).getNodeName());
        assertEquals(ContraptionBoardingMode.TELEPORT, node(level, a).getBoardingMode());
        Frequency rail = Frequency.of(new ItemStack(Items.RAIL));
        // Slots 36 and 37 hold the arrival pair and slot 38 the first boarding frequency, so
        // arrival is (rail, rail) and boarding is (rail, EMPTY).
        assertEquals(Couple.create(rail, rail), node(level, a).getArrivalFrequencies());
        assertEquals(Couple.create(rail, Frequency.EMPTY), node(level, a).getBoardingFrequencies());
        // The node is registered with Create's link network under its arrival pair and is that
        // pair's only member.
        assertEquals(List.of(a), Create.REDSTONE_LINK_NETWORK_HANDLER.getNetworkOf(level, Couple.create(rail, rail)).stream()
                .map(IRedstoneLinkable::getLocation).toList());
        // Emptying the first arrival slot moves the node's arrival link off its old pair.
        openScreen(a, ItemStack.EMPTY);
        clickSlot(mc.player.containerMenu.slots.get(36));
        clickOn(CONFIRM);
        host.tick(1);
        assertEquals(Set.of(), Create.REDSTONE_LINK_NETWORK_HANDLER.getNetworkOf(level, Couple.create(rail, rail)));
        assertEquals(List.of(a), Create.REDSTONE_LINK_NETWORK_HANDLER.getNetworkOf(level, Couple.create(Frequency.EMPTY, rail)).stream()
                .map(IRedstoneLinkable::getLocation).toList());
        // Edge names come from their destination: b's edge to a now carries a's new name.
        assertEquals("Depot", edge(b, a).name());
        assertEquals(5, edge(a, b).travelCost());
    }

    @Test
    void theScreenOnlyChangesWhatContraptionNodesAllow() {
        ground(996, 1001);
        set(p(997, 65, -1), Blocks.RAIL.defaultBlockState());
        host.tick(1);
        // c's target is the rail at (997, 65, -1), which makes it a rail node; a has a contraption
        // target.
        BlockPos c = placeNode(() -> click(p(997, 65, -1), UP), 997);
        BlockPos a = placeNode(1000);
        // c to a is a RAIL edge costing 4, and a to c a contraption edge costing 2.
        network().registerEdge(node(level, c), node(level, a), TransitType.RAIL, 4);
        network().registerEdge(node(level, a), node(level, c), TransitType.CONTRAPTION_TARGET, 2);

        // A rail node's screen has no boarding mode; its rail edge can be neither retimed nor deleted.
        openScreen(c, ItemStack.EMPTY);
        assertTrue(shown("minecoloniestransitnetworks.transit_type.rail") != null && shown(WALK) == null);
        // Scrolling and the delete button do nothing in a rail node's screen: it stays open and
        // the time still reads 4.
        mc.screen.mouseScrolled(shown("4").x() + 1, shown("4").y() + 1, 0, 1);
        clickOn(TRASH);
        assertTrue(mc.screen != null && shown("4") != null);
        mc.screen.onClose();
        // As the screen sends none of these for a rail node (nor names over 25 characters), a modified client sends them.
        NetworkHandler.sendToServer(new TransitEdgeConfigurationPacket.UpdateEdgeTime(c, a, 9));
        NetworkHandler.sendToServer(new TransitEdgeDeletionPacket(c, a));
        NetworkHandler.sendToServer(new TransitNodeConfigurationPacket(c, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                ItemStack.EMPTY, " " + "x".repeat(200), ContraptionBoardingMode.WALK));
        host.tick(1);
        // Of the three packets, the deletion is answered with a refusal, and the time also stays
        // at 4.
        assertEquals(KEY + "edge.cannot_delete_non_custom", lastMessage(mc.player));
        assertEquals(4, edge(c, a).travelCost());
        // The name " " plus 200 x's is trimmed to 200 characters and cut to its first 128.
        assertEquals("x".repeat(128), node(level, c).getNodeName());

        // A contraption node's edge is deleted from its screen.
        openScreen(a, ItemStack.EMPTY);
        clickOn(TRASH);
        host.tick(1);
        // Deleting from a contraption node's screen closes it and removes a's edge to c.
        assertTrue(mc.screen == null && edge(a, c) == null);
        assertEquals(KEY + "edge.deleted", lastMessage(mc.player));
    }

    @Test
    void inAColonyWhereThePlayerHoldsNoRightsItsNodesAndLinksStayAsTheyAre() {
        // Colony 30's ground, away from colony 3.
        host.moveTo(1300.5, 65, 2.5, false);
        ground(1296, 1304);
        BlockPos a = placeNode(1297);
        BlockPos b = placeNode(1303);
        TransitNetwork other = TransitNetwork.get(30, Level.OVERWORLD);
        // Registered directly, since the wrench cannot link nodes in this colony.
        other.registerEdge(node(level, a), node(level, b), TransitType.CONTRAPTION_TARGET, 3);

        // Wrench clicks on b and then a, the pair that would make an edge from b to a.
        host.hold(AllItems.WRENCH.asStack());
        click(b, UP);
        host.tick(1);
        click(a, UP);
        host.tick(1);
        // In a's screen: a new name, the edge's time one up, then the edge's delete button.
        openScreen(a, ItemStack.EMPTY);
        clickOn("1297, 65, 0");
        "Depot".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        mc.screen.mouseScrolled(shown("3").x() + 1, shown("3").y() + 1, 0, 1);
        clickOn(TRASH);
        host.tick(1);

        // The edge keeps b's name and its time of 3; neither the scroll nor the delete took
        // effect.
        assertEquals(List.of(new TransitEdge("1303, 65, 0", a, b, TransitType.CONTRAPTION_TARGET, 3)), other.getOutgoingEdges(a));
        // The wrench made no edge from b.
        assertEquals(List.of(), other.getOutgoingEdges(b));
        assertEquals("1297, 65, 0", node(level, a).getNodeName());
    }

    @Test
    void aWrenchLinksTwoNodes() {
        ground(996, 1005);
        BlockPos a = placeNode(997);
        BlockPos b = placeNode(1005);

        host.hold(AllItems.WRENCH.asStack());
        // The first click selects a as the source; the message names its position.
        click(a, UP);
        assertEquals(KEY + "edge.source_selected[997, 65, 0]", lastMessage(mc.player));
        host.tick(1);
        click(b, UP);
        host.tick(1);
        assertEquals(KEY + "edge.linked", lastMessage(mc.player));
        assertEquals(TransitType.CONTRAPTION_TARGET, edge(a, b).transitType());
        // The nodes are 8 blocks apart, and 8 * 0.2 = 1.6 rounds to a cost of 2.
        assertEquals(2, edge(a, b).travelCost());

        // Over a node, the wrench asks the server for the node's edges and draws them.
        network().registerEdge(node(level, b), node(level, a), TransitType.CONTRAPTION_TARGET, 2);
        // Looking at b with the wrench still held; two ticks let the edge request reach the server
        // and its answer come back.
        host.lookAt(b, UP);
        host.tick(2);
        // The outline key names the edge by its from and to positions as longs.
        String line = "TransitNodeEdgeExisting:" + b.asLong() + ":" + a.asLong();
        assertTrue(Outliner.getInstance().getOutlines().containsKey(line));
        // A node broken and placed again has its cached edges flushed on placement: the old ones are not drawn.
        level.destroyBlock(b, false);
        placeNode(1005);
        // Outlines from before the break are cleared, so only what the wrench draws for the new
        // node is checked.
        Outliner.getInstance().getOutlines().clear();
        host.hold(AllItems.WRENCH.asStack());
        host.lookAt(b, UP);
        host.tick(2);
        assertFalse(Outliner.getInstance().getOutlines().containsKey(line));
    }

    @Test
    void aWrenchRefusesLinksThatCannotBe() {
        ground(996, 1001);
        set(p(1000, 65, -1), Blocks.RAIL.defaultBlockState());
        set(p(1300, 64, 0), Blocks.STONE.defaultBlockState());
        set(p(1300, 64, -1), Blocks.STONE.defaultBlockState());
        host.tick(1);
        BlockPos a = placeNode(997);
        BlockPos b = placeNode(998);
        // r's target is the rail, so it is a rail node.
        BlockPos r = placeNode(() -> click(p(1000, 65, -1), UP), 1000);
        // The player moves near colony 30 to place there, then comes back.
        host.moveTo(1300.5, 65, 2.5, false);
        BlockPos elsewhere = placeNode(1300);
        host.moveTo(1000.5, 65, 2.5, false);

        host.hold(AllItems.WRENCH.asStack());
        // Sneaking, the wrench neither picks the node nor opens its screen.
        host.moveTo(1000.5, 65, 2.5, true);
        click(a, UP);
        host.tick(1);
        assertTrue(TransitNodeEdgeCreationHandler.sourceNode == null && mc.screen == null);
        host.moveTo(1000.5, 65, 2.5, false);
        List<String> seen = new ArrayList<>();
        // In order: the rail node is refused as a source, a is selected, colony 30's node is
        // refused as a target, and clicking a again clears the selection.
        for (BlockPos pos : List.of(r, a, elsewhere, a)) {
            click(pos, UP);
            seen.add(lastMessage(mc.player));
        }
        assertEquals(List.of("edge.custom_target_required", "edge.source_selected[997, 65, 0]", "edge.same_network", "edge.cleared"),
                seen.stream().map(m -> m.substring(KEY.length())).toList());
        // Linking a to b twice: the first pair of clicks makes the edge, and the second is refused
        // because the edge exists.
        for (int i = 0; i < 2; i++) {
            click(a, UP);
            click(b, UP);
            host.tick(1);
        }
        assertEquals(KEY + "edge.already_exists", lastMessage(mc.player));
        // 1 block apart, round(1 * 0.2) is 0: a link costs at least 1.
        assertEquals(1, edge(a, b).travelCost());
        // Clicking the source again clears the selection, so only a modified client sends a self-link.
        NetworkHandler.sendToServer(new TransitEdgeConfigurationPacket(a, a));
        host.tick(1);
        assertEquals(KEY + "edge.self_link", lastMessage(mc.player));
        // Only the first a to b edge exists; neither the self-link nor the duplicate added
        // anything.
        assertEquals(List.of(b), network().getOutgoingEdges(a).stream().map(TransitEdge::to).toList());
    }
}
