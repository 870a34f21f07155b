/*
 * Defines a Ponder tag for the transit network, lists it in the index and makes the transit node
 * item a member. The tag is built through the ResourceLocation helper, while membership goes
 * through a second helper keyed by item registry names. Both steps call get() on the item, so
 * register must run after the item exists.
 */
package dev.normebex.transitnetworks.ponder;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class TransitPonderTags {
    public static final ResourceLocation TRANSIT_NETWORK = loc("transit_networks");

    private static ResourceLocation loc(String id) {
        return ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", id);
    }

    public static void register(PonderTagRegistrationHelper<ResourceLocation> helper) {
        // withKeyFunction maps each Item to its registry key, so items can be passed directly.
        PonderTagRegistrationHelper<Item> itemHelper = helper.withKeyFunction(BuiltInRegistries.ITEM::getKey);
        helper.registerTag(TRANSIT_NETWORK)
                .addToIndex()
                .title("Transit Networks")
                .description("Blocks for colonist pathfinding networks")
                .item(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get(), true, true)
                .register();

        itemHelper.addToTag(TRANSIT_NETWORK)
                .add(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get());
    }
}
