/*
 * Checks the queue at node A: a citizen walks to the boarding node, waits there without moving,
 * and is then boarded either on the node's own 40-tick beat or by a redstone link on the node's
 * boarding frequency. While the queue is in use the node's block shows WAITING, and the citizen's
 * status follows the transit state. A link on the arrival frequency receives a strength that
 * reflects how full the queue is. Each test opens its own TransitWorld in try-with-resources,
 * builds the rail nodes, and then steps the game with tickUntil or TestGame ticks.
 */
package dev.normebex.transitnetworks.transit.handler;

import static dev.normebex.transitnetworks.transit.handler.TransitWorld.tickUntil;
import static dev.normebex.transitnetworks.transit.handler.TransitWorld.walkOff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import dev.normebex.transitnetworks.Config;
import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TestGame;
import dev.normebex.transitnetworks.block.TransitNodeBlock;
import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitState;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler.ContraptionBoardingMode;

import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BoardingTest {
    /**
     * Reads the WAITING property of node A's block state, which the tests expect to be true
     * exactly while someone is queued.
     */
    private static boolean waiting(TransitWorld w) {
        return w.level.getBlockState(w.a.getBlockPos()).getValue(TransitNodeBlock.WAITING);
    }

    @Test
    void aCitizenQueuesAtTheBoardingNodeAndTheNodeBoardsItOnItsBeat() {
        try (TransitWorld w = new TransitWorld(-60)) {
            w.railNodes();
            w.a.setArrivalFrequencies(TransitWorld.ARRIVAL);
            TransitWorld.Link arrival = w.link(TransitWorld.ARRIVAL, true);
            EntityCitizen citizen = w.citizen(1);
            TransitNavigate nav = walkOff(citizen);

            tickUntil(() -> nav.getTransitState() == TransitState.WAITING_TO_BOARD, 100);
            assertTrue(citizen.position().distanceTo(w.at(3948, 64).getCenter()) <= Config.BOARDING_DISTANCE.get());
            assertEquals(Set.of(citizen.getUUID()), w.a.getWaitingColonists());
            assertTrue(waiting(w));
            assertEquals(MineColoniesTransitNetworks.WAITING_TO_BOARD, citizen.getCitizenData().getStatus());
            // The arrival signal scales with queue fill: 4 here with 1 of 4 places taken, and 15
            // in the next test, where the single place is full.
            assertEquals(4, arrival.received, "1 of 4 waiting places taken");

            Vec3 queuedAt = citizen.position();
            // On every tick this checks that the citizen keeps the exact queued position until it
            // boards; 41 ticks is enough to cover one whole 40-tick beat.
            tickUntil(() -> {
                assertTrue(nav.getTransitState() != TransitState.WAITING_TO_BOARD || citizen.position().equals(queuedAt), "moved while waiting");
                return nav.getTransitState() == TransitState.IN_TRANSIT;
            }, 41);
            // Boarding without redstone lands on a tick whose game time is a multiple of 40.
            assertEquals(0, w.level.getGameTime() % 40);
            assertTrue(w.a.getWaitingColonists().isEmpty());
            assertFalse(waiting(w));
            // With the queue emptied, the arrival link drops back to 0.
            assertEquals(0, arrival.received);
            assertEquals(MineColoniesTransitNetworks.IN_TRANSIT, citizen.getCitizenData().getStatus());
        }
    }

    @Test
    void aRedstoneLinkBoardsTheQueueAndAFullQueueRefuses() {
        // Config is global, so the original limit is saved here and restored in finally even if an
        // assertion fails.
        int max = Config.MAX_WAITING_COLONISTS.get();
        Config.MAX_WAITING_COLONISTS.set(1);
        try (TransitWorld w = new TransitWorld(-50)) {
            w.railNodes();
            // The node is first on other frequencies, then changed (as its screen does) to ARRIVAL and BOARDING.
            Frequency node = Frequency.of(new ItemStack(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get()));
            Couple<Frequency> oldArrival = Couple.create(node, Frequency.EMPTY), oldBoarding = Couple.create(Frequency.EMPTY, node);
            w.a.setConfiguration(oldArrival, oldBoarding, "A", ContraptionBoardingMode.WALK);
            // Reconfiguring replaces the old pairs, and the checks on the old arrival and boarding
            // links confirm they no longer carry or accept anything.
            w.a.setConfiguration(TransitWorld.ARRIVAL, TransitWorld.BOARDING, "A", ContraptionBoardingMode.WALK);
            TransitWorld.Link arrival = w.link(TransitWorld.ARRIVAL, true);
            TransitWorld.Link lever = w.link(TransitWorld.BOARDING, false);
            TransitWorld.Link oldLever = w.link(oldBoarding, false);
            EntityCitizen first = w.citizen(1);
            TransitNavigate firstNav = walkOff(first);
            tickUntil(() -> firstNav.getTransitState() == TransitState.WAITING_TO_BOARD, 100);
            assertEquals(15, arrival.received, "the queue is full");
            assertEquals(0, w.link(oldArrival, true).received, "the old arrival pair");

            EntityCitizen second = w.citizen(2);
            TransitNavigate secondNav = walkOff(second);
            // With the single place taken, the second citizen is refused: the node is marked
            // failed for it at the current game time, it never starts transit, and it keeps its
            // working status.
            tickUntil(() -> secondNav.isNodeFailed(w.a.getBlockPos(), w.level.getGameTime()), 100);
            assertEquals(Set.of(first.getUUID()), w.a.getWaitingColonists());
            assertEquals(TransitState.NOT_STARTED, secondNav.getTransitState());
            assertEquals(TransitWorld.WORKING, second.getCitizenData().getStatus());

            // A full beat passes without boarding, because a node that has boarding frequencies
            // boards only on a redstone signal.
            TestGame.get().tick(41);
            assertEquals(TransitState.WAITING_TO_BOARD, firstNav.getTransitState(), "with boarding frequencies only redstone boards");
            oldLever.send(15);
            TestGame.get().tick(1);
            assertEquals(TransitState.WAITING_TO_BOARD, firstNav.getTransitState(), "the old boarding pair");
            lever.send(15);
            TestGame.get().tick(1);
            assertEquals(TransitState.IN_TRANSIT, firstNav.getTransitState());
        } finally {
            Config.MAX_WAITING_COLONISTS.set(max);
        }
    }
}
