/*
 * Builds a throwaway corner of the shared game server for the transit handler tests and removes it
 * again in close(). It registers a colony, lays two stone islands along row z, then sets up one of
 * three layouts: linked nodes (nodes), rail nodes (railNodes) or contraption nodes
 * (contraptionNodes), each of which fills a and b. Tests then add citizens, contraptions and
 * redstone links and advance the game through tickUntil, walkOff and walksOn. Every block, entity
 * and link made through this object is recorded in a list so that close() can undo exactly those,
 * in reverse order for blocks.
 */
package dev.normebex.transitnetworks.transit.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TestGame;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitSide;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.AABB;

/**
 * The transit tests' corner of the shared game: colony 6 around (4000, 64, 0), radius 64. Each test uses its own
 * row z: two stone islands (x 3940..3950 and 3968..3980, floor at y 63) with node A (3948, 63, z) and node B
 * (3970, 63, z) in their floors. Everything made through it is removed by {@link #close()}.
 */
final class TransitWorld implements AutoCloseable {
    /**
     * citizen() gives each citizen this status, and walksOn checks that it is showing again after
     * the ride.
     */
    static final VisibleCitizenStatus WORKING =
            new VisibleCitizenStatus(ResourceLocation.fromNamespaceAndPath("minecolonies", "working"), "working", true);
    /**
     * The two keys differ only in which half holds the rail item, so links made with ARRIVAL and
     * links made with BOARDING sit on separate Create link networks.
     */
    static final Couple<Frequency> ARRIVAL = Couple.create(Frequency.of(new ItemStack(Items.RAIL)), Frequency.EMPTY);
    static final Couple<Frequency> BOARDING = Couple.create(Frequency.EMPTY, Frequency.of(new ItemStack(Items.RAIL)));

    /**
     * The level is shared with other tests, so close() clears only the positions this object
     * recorded, not the whole area.
     */
    final ServerLevel level = TestGame.get().overworld();
    final Colony colony = new Colony(6, "Transit Test Colony", level, new BlockPos(4000, 64, 0), 64);
    final int z;
    TransitNodeBlockEntity a;
    TransitNodeBlockEntity b;
    /**
     * A position set twice appears twice (node() overwrites island stone) and is cleared twice in
     * close(), which does no harm.
     */
    private final List<BlockPos> blocks = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();

    /**
     * The colony is registered before any block is placed and stays registered until close()
     * removes it.
     */
    TransitWorld(int z) {
        this.z = z;
        ColonyManager.INSTANCE.addColony(colony);
        for (int x = 3940; x <= 3980; x++) {
            for (int dz = -2; dz <= 2; dz++) {
                // x from 3940 to 3950 (11 columns) and from 3968 to 3980 (13 columns), each five
                // blocks wide in z, gives 120 stone blocks with a 17-block gap from 3951 to 3967.
                if (x <= 3950 || x >= 3968) {
                    set(new BlockPos(x, 63, z + dz), Blocks.STONE.defaultBlockState());
                }
            }
        }
    }

    BlockPos at(int x, int y) {
        return new BlockPos(x, y, z);
    }

    void set(BlockPos pos, BlockState state) {
        // UPDATE_ALL notifies neighbours and clients; each position is recorded so that close()
        // can set it back to air.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        blocks.add(pos);
    }

    /** Places nodes A and B (as a player does, then sets their targets) and links them both ways. */
    void nodes(TransitNodeTarget ta, TransitNodeTarget tb, TransitType type, List<BlockPos> path) {
        a = node(at(3948, 63), ta);
        b = node(at(3970, 63), tb);
        // Both directions are added in one call; path may be null, as contraptionNodes passes.
        TransitNetwork.get(colony).registerBidirectionalEdge(a, b, type, 2, path);
    }

    /**
     * Rail nodes: their targets one block up and toward the gap, at the ends of a rail laid across it (x 3949..3969, y 64,
     * with nothing under it). The mod's graph maintenance links them along the rail, as each later run does again.
     */
    void railNodes() {
        // The rail runs over 21 blocks; x 3949–3950 and 3968–3969 rest on island stone, and the 17
        // blocks in between hang over the gap.
        for (int x = 3949; x <= 3969; x++) {
            set(at(x, 64), Blocks.RAIL.defaultBlockState().setValue(BaseRailBlock.SHAPE, RailShape.EAST_WEST));
        }
        // The offsets place A's target at (3949, 64, z) and B's at (3969, 64, z), the two ends of
        // the rail laid above.
        a = node(at(3948, 63), new TransitNodeTarget.RailTarget(new BlockPos(1, 1, 0)));
        b = node(at(3970, 63), new TransitNodeTarget.RailTarget(new BlockPos(-1, 1, 0)));
        TransitNetwork network = TransitNetwork.get(colony);
        // The rail and both targets must exist before computeRailGraph reads the level; the result
        // is applied straight away, so a and b are linked when this returns.
        network.applyRailGraphResult(level, network.computeRailGraph(level));
    }

    void contraptionNodes(BlockPos targetA, BlockPos targetB) {
        nodes(new TransitNodeTarget.ContraptionTarget(TransitSide.BOTH, targetA), new TransitNodeTarget.ContraptionTarget(TransitSide.BOTH, targetB),
                TransitType.CONTRAPTION_TARGET, null);
    }

    /**
     * The block is placed first, then setPlacedBy runs with no placer, as for a player placing it;
     * the cast fails if the block entity at pos is not a TransitNodeBlockEntity.
     */
    private TransitNodeBlockEntity node(BlockPos pos, TransitNodeTarget target) {
        Block block = MineColoniesTransitNetworks.TRANSIT_NODE.get();
        set(pos, block.defaultBlockState());
        block.setPlacedBy(level, pos, level.getBlockState(pos), null, new ItemStack(block));
        TransitNodeBlockEntity node = (TransitNodeBlockEntity) level.getBlockEntity(pos);
        // The target is set after placement, so it replaces whatever placement left there.
        node.setTarget(target);
        return node;
    }

    /**
     * Reads a, so one of the node methods must have run first; the first outgoing edge from A is
     * taken and any others are ignored.
     */
    TransitNetwork.TransitEdge edge() {
        return TransitNetwork.get(colony).getOutgoingEdges(a.getBlockPos()).get(0);
    }

    <T extends Entity> T add(T entity) {
        // The entity is recorded so that close() discards it; the same instance is returned so
        // calls can be chained.
        level.addFreshEntity(entity);
        entities.add(entity);
        return entity;
    }

    /** A working citizen of the colony on island A, at x 3941. */
    EntityCitizen citizen(int id) {
        // CITIZEN is typed as AbstractEntityCitizen, hence the cast; the given id becomes the
        // citizen's data id in this colony.
        EntityCitizen citizen = (EntityCitizen) ModEntities.CITIZEN.create(level);
        citizen.setCitizenData(new CitizenData(id, colony));
        citizen.getCitizenData().setVisibleStatus(WORKING);
        // The block centre above the island A stone at x 3941 (floor y 63), near the west end of
        // the island.
        citizen.setPos(3941.5, 64, z + .5);
        return add(citizen);
    }

    /** A contraption standing at (x, 64, z), eight blocks long in x, with seats at the given local x. */
    AbstractContraptionEntity contraption(double x, int... seats) {
        Contraption built = new Contraption();
        // Local bounds of 8 by 1 by 1 blocks; each seat is at (seat, 0, 0) inside them, so seats
        // from 0 to 7 fall within the bounds.
        built.bounds = new AABB(0, 0, 0, 8, 1, 1);
        for (int seat : seats) {
            built.getSeats().add(new BlockPos(seat, 0, 0));
        }
        // The contraption field is assigned in an instance initializer of an anonymous subclass,
        // before setPos and add run.
        AbstractContraptionEntity entity = new AbstractContraptionEntity(new EntityType<>(null, 1, 1), level) {
            {
                contraption = built;
            }
        };
        // Unlike citizen(), z is not offset by .5, so the contraption's origin sits on a block
        // corner.
        entity.setPos(x, 64, z);
        return add(entity);
    }

    /** The citizen asks to walk to the far end of island B; waits for the path job running in the background. */
    static TransitNavigate walkOff(EntityCitizen citizen) {
        TransitNavigate nav = (TransitNavigate) citizen.getNavigation();
        // The target x of 3978.5 is near the east end of island B; z stays the citizen's own, so
        // it stays in its row.
        nav.moveTo(3978.5, 64, citizen.position().z, 1.0);
        // The path job runs off the game thread, so this waits on wall-clock time (10 seconds) and
        // does not tick the game; if the job is not done by then, the assertion below fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!nav.getPathResult().isDone() && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        assertTrue(nav.getPathResult().isDone(), "path job did not finish");
        return nav;
    }

    /** After its ride the citizen walks on to the end of island B and shows its own status again. */
    static void walksOn(EntityCitizen citizen) {
        // Up to 100 ticks for the navigator to finish the walk that walkOff started.
        tickUntil(citizen.getNavigation()::isDone, 100);
        // floor keeps rows with negative z correct: z = -3.5 floors to -4, whereas an int cast
        // would give -3. The 3978.5 target lands in block 3978.
        assertEquals(new BlockPos(3978, 64, (int) Math.floor(citizen.position().z)), citizen.blockPosition());
        assertEquals(WORKING, citizen.getCitizenData().getStatus());
    }

    /** Ticks the game until cond holds (at most max ticks); returns the ticks it took. */
    static int tickUntil(BooleanSupplier cond, int max) {
        // The condition is checked before each tick, so 0 is returned when it already holds; if it
        // first holds after 3 ticks, 3 is returned.
        for (int i = 0; i < max; i++) {
            if (cond.getAsBoolean()) {
                return i;
            }
            TestGame.get().tick(1);
        }
        // One last check after the final tick: max is returned if it passed, otherwise the test
        // fails.
        assertTrue(cond.getAsBoolean(), "condition not met within " + max + " ticks");
        return max;
    }

    /** A redstone link on the frequency: it sends what send() sets, and when listening records what it receives. */
    Link link(Couple<Frequency> key, boolean listening) {
        Link link = new Link(key, listening);
        // Recorded so that close() takes it off Create's network again.
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, link);
        links.add(link);
        return link;
    }

    /**
     * A test-only link endpoint with no block behind it: Create's handler reads its strength and
     * key and writes received; every Link reports BlockPos.ZERO as its location and always reports
     * itself alive.
     */
    final class Link implements IRedstoneLinkable {
        private final Couple<Frequency> key;
        private final boolean listening;
        int received;
        private int sent;

        Link(Couple<Frequency> key, boolean listening) {
            this.key = key;
            this.listening = listening;
        }

        void send(int power) {
            sent = power;
            // Storing the power alone does nothing; the handler must be told to update this link's
            // network before listeners see the new strength.
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, this);
        }

        public int getTransmittedStrength() { return sent; }
        public void setReceivedStrength(int power) { received = power; }
        public boolean isListening() { return listening; }
        public boolean isAlive() { return true; }
        public Couple<Frequency> getNetworkKey() { return key; }
        public BlockPos getLocation() { return BlockPos.ZERO; }
    }

    @Override
    public void close() {
        // Links and entities go first, then blocks in reverse placement order, so rails and nodes
        // are cleared before the stone beneath them.
        links.forEach(l -> Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, l));
        entities.forEach(Entity::discard);
        for (int i = blocks.size() - 1; i >= 0; i--) {
            level.setBlock(blocks.get(i), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        // One game tick runs on the cleared world before the colony's transit network and then the
        // colony itself are dropped.
        TestGame.get().tick(1);
        TransitNetwork.removeNetwork(colony);
        ColonyManager.INSTANCE.removeColony(colony);
    }
}
