/*
 * Checks, through the shared test game, that loading the mod registered its block, item, block
 * entity and menu under the mod id. It also checks its network payloads and its colony command,
 * that the config holds its default values, and that a new citizen gets a TransitNavigate.
 */
package dev.normebex.transitnetworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.entity.ModEntities;

import dev.normebex.transitnetworks.transit.TransitNavigate;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.GameHost;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MineColoniesTransitNetworks.MODID, path);
    }

    @Test
    void theModLoadsThroughTheHostsStart() {
        GameHost host = TestGame.get();

        assertEquals(MineColoniesTransitNetworks.TRANSIT_NODE.get(), BuiltInRegistries.BLOCK.get(id("transit_node")));
        assertEquals(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get(), BuiltInRegistries.ITEM.get(id("transit_node")));
        assertEquals(MineColoniesTransitNetworks.TRANSIT_NODE_TILE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("transit_node")));
        assertEquals(MineColoniesTransitNetworks.TRANSIT_NODE_MENU.get(), BuiltInRegistries.MENU.get(id("transit_node")));
        assertTrue(host.payloads().keySet().containsAll(List.of(id("transit_node_placement"), id("transit_node_configuration"),
                id("transit_edge_configuration"), id("transit_edge_deletion"), id("chain_conveyor_riding"))));
        // Nine payloads in all, so the five named above are not the whole set.
        assertEquals(9, host.payloads().size());

        // Colony 1 is the one TestGame adds when the game starts, and it has no nodes yet.
        assertEquals(List.of("=== Transit Network Info for Colony: Test Colony (ID: 1) ===", "Total Transit Nodes: 0",
                "No transit nodes found in this colony."), host.runCommand("/mc colony transitinfo 1"));

        // These defaults hold only while the config file is unchanged; ConfigTest restores the
        // file after each of its tests, so they still hold if it ran first.
        assertEquals(List.of(4, 4, 4, 2400, 1200, 5, 300, 600, 6000), List.of(Config.UNBOARDING_RANGE.get(),
                Config.BOARDING_RANGE.get(), Config.MAX_WAITING_COLONISTS.get(), Config.BOARDING_WAIT_TICKS.get(),
                Config.MIN_TRANSIT_WAIT_TICKS.get(), Config.TRANSIT_WAIT_MULT.get(), Config.TRANSIT_NO_MOVEMENT_TIMEOUT_TICKS.get(),
                Config.TRANSIT_NO_PROGRESS_TIMEOUT_TICKS.get(), Config.FAILED_NODE_TIMEOUT_TICKS.get()));
        assertEquals(List.of(2.0, 2.0, 8.0, 0.8), List.of(Config.BOARDING_DISTANCE.get(), Config.UNBOARDING_DISTANCE.get(),
                Config.MAX_UNBOARDING_DISTANCE.get(), Config.TRANSIT_MOVEMENT_THRESHOLD.get()));

        // A freshly created citizen must already carry the mod's navigation type.
        assertInstanceOf(TransitNavigate.class, ModEntities.CITIZEN.create(host.overworld()).getNavigation());
    }
}
